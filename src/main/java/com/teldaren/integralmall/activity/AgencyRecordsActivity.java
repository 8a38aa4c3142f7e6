/*
 * Loads the signed-in user's agency applications once, on creation, with an asynchronous
 * OkHttpUtils POST and shows them in a list. initView must run before initPost, because the
 * response callback fills agencyLists and redraws the adapter built over it. Each entry of the
 * reply's data.agencyList array becomes an Agency, and fields missing from an entry keep their
 * defaults.
 */
package com.teldaren.integralmall.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.adapter.AgencyRecordsAdapter;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.Agency;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgencyRecordsActivity extends BaseActivity {
    private static final String TAG = "AgencyRecordsActivity";
    private View headerView;
    private ListView lsv;
    private AgencyRecordsAdapter adapter;
    /**
     * The adapter reads this same instance, so the callback clears and refills it in place rather
     * than replacing it.
     */
    private List<Agency> agencyLists;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_records);
        initView();
        initHeaderView();
        initPost();
    }

    /**
     * Sends one form field, jsonString, with the uid in double quotes; for example, uid u1 gives
     * {uid:"u1"}. Request failures are only logged, and the list stays empty.
     */
    public void initPost() {
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/agency/agencyDoor")
                .addParams("jsonString","{uid:\"" + MyApplication.user.getUserId()+ "\"}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError: +e"+e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.d(TAG, "onResponse: +response"+response);
                            JSONObject jsonObject = new JSONObject(response);
                            String info = "";
                            if (jsonObject.has("info")){
                                info = jsonObject.getString("info");
                            }
                            String status = jsonObject.getString("status");
                            Log.i(TAG, "response=" + response);
                            // A status other than "200" shows a busy toast and leaves the list
                            // untouched.
                            if (status.equals("200")) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = object.getJSONArray("agencyList");
                                // The list is cleared only after data and agencyList have both
                                // been found, so a reply without them leaves the old entries in
                                // place.
                                agencyLists.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Agency agency = new Agency();
                                    if (jsonArray.getJSONObject(i).has("name")) {
                                        agency.setName(jsonArray.getJSONObject(i).getString("name"));
                                    }
                                    if (jsonArray.getJSONObject(i).has("crtime")) {
                                        agency.setCrtime(jsonArray.getJSONObject(i).getString("crtime"));
                                    }
                                    if (jsonArray.getJSONObject(i).has("province")) {
                                        agency.setProvince(jsonArray.getJSONObject(i).getString("province"));
                                    }
                                    if (jsonArray.getJSONObject(i).has("city")) {
                                        agency.setCity(jsonArray.getJSONObject(i).getString("city"));
                                    }
                                    if (jsonArray.getJSONObject(i).has("cid")) {
                                        // cid and status are read with getInt, so a non-numeric
                                        // value throws and ends the whole parse, leaving the
                                        // entries added so far without a redraw.
                                        agency.setCid(jsonArray.getJSONObject(i).getInt("cid"));
                                    }
                                    if (jsonArray.getJSONObject(i).has("status")) {
                                        agency.setStatus(jsonArray.getJSONObject(i).getInt("status"));
                                    }
                                    if (jsonArray.getJSONObject(i).has("portrait")) {
                                        agency.setPortrait(jsonArray.getJSONObject(i).getString("portrait"));
                                    }
                                    if (jsonArray.getJSONObject(i).has("uptime")) {
                                        agency.setUptime(jsonArray.getJSONObject(i).getString("uptime"));
                                    }
                                    agencyLists.add(agency);
                                }
                                Log.d(TAG, "agencyLists: "+agencyLists.toString());
                                // An empty agencyList shows a toast, and the adapter is still
                                // notified, so any old rows disappear.
                                if (agencyLists.size() == 0){
                                    toast("暂无申请记录!");
                                }
                                adapter.notifyDataSetChanged();
                            }else {
                                toast("服务器繁忙");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "申请记录", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The adapter is built over agencyLists here, before initPost runs, so the response callback
     * always has a list and an adapter to update.
     */
    private void initView() {
        headerView = findViewById(R.id.headerview);
        agencyLists = new ArrayList<>();
        adapter = new AgencyRecordsAdapter(this,agencyLists);
        lsv = (ListView) findViewById(R.id.lsv_agencyrecords);
        lsv.setAdapter(adapter);
    }
}
