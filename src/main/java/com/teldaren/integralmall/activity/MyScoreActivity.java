/*
 * Shows the user's points balance and a list of point transactions. onCreate builds an empty
 * records list and an adapter over it, sends the request, sets the header, and attaches the
 * adapter to the ListView. The response callback writes the balance text, clears records and
 * refills it in place, then calls notifyDataSetChanged. The adapter is built once and attached
 * once, so every refresh has to go through the same records instance.
 */
package com.teldaren.integralmall.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.adapter.ScoreListViewAdapter;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.ScoreHistory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Points screen; its header helpers and toast come from BaseActivity.
 */
public class MyScoreActivity extends BaseActivity {

    private static final String TAG = "MyScoreActivity";
    private View headerView;
    private ListView lsv;
    ScoreListViewAdapter adapter;
    /**
     * Created once in initView and never reassigned. The response clears and refills this same
     * instance, then notifies the adapter built with it.
     */
    List<ScoreHistory> records;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_score);
        // Must run before initPost, because the response handler uses records and adapter.
        initView();
        initPost();
        initHeaderView();
        // Attaches the adapter created in initView. It starts out empty until the response fills
        // records.
        setAdapter();
    }

    private void initPost() {
        Log.d(TAG, "initPost: " + "uid:\"" + MyApplication.user.getUserId() + "\",page:1,rows:10");
        // For user u1 the posted jsonString value is {uid:"u1",page:1,rows:70}, so only the first
        // 70 records are fetched.
        OkHttpUtils.post().
                url("http://203.0.113.10:8080/IntegralShop/main/myIntegral").
                addParams("jsonString", "{uid:\""+MyApplication.user.getUserId()+"\",page:1,rows:70}").
                build().
                execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError: " + e);

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse: " + response);
                        JSONObject object;
                        try {
                            object = new JSONObject(response);

                            String info = "";
                            if (object.has("info")) {
                                info = object.getString("info");
                            }
                            String code = object.getString("status");
                            Log.i(TAG, "response=" + response);
                            // The status must equal "200", otherwise a generic busy toast is
                            // shown.
                            if (code.equals("200")) {
                                // data is required on success. Without it a JSONException is
                                // thrown and only printed.
                                JSONObject data = object.getJSONObject("data");
                                if (data.has("integral")) {
                                    int integral = data.getInt("integral");
                                    // The balance view is looked up on each response rather than
                                    // kept as a field. A balance of 120 shows as 120分.
                                    TextView tv = (TextView) findViewById(R.id.tv_score_integral);
                                    tv.setText(integral + "分");
                                }
                                if (data.has("list")) {
                                    JSONArray lists = data.getJSONArray("list");
                                    // Cleared before refilling, so a repeated response replaces
                                    // the rows instead of duplicating them.
                                    records.clear();
                                    for (int i = 0; i < lists.length(); i++) {
                                        ScoreHistory scoreHistory = new ScoreHistory();
                                        // Every field is optional, but a value of the wrong type
                                        // makes the getter throw. That stops the loop with records
                                        // only partly filled and the adapter not notified.
                                        if (lists.getJSONObject(i).has("price")) {
                                            scoreHistory.setPrice(lists.getJSONObject(i).getDouble("price"));
                                        }
                                        if (lists.getJSONObject(i).has("status")) {
                                            scoreHistory.setStatus(lists.getJSONObject(i).getInt("status"));
                                        }
                                        if (lists.getJSONObject(i).has("trade_id")) {
                                            scoreHistory.setTrade_id(lists.getJSONObject(i).getInt("trade_id"));
                                        }
                                        if (lists.getJSONObject(i).has("crtime")) {
                                            scoreHistory.setCrtime(lists.getJSONObject(i).getString("crtime"));
                                        }
                                        if (lists.getJSONObject(i).has("trade_type")) {
                                            scoreHistory.setTrade_type(lists.getJSONObject(i).getInt("trade_type"));
                                        }
                                        if (lists.getJSONObject(i).has("integral")) {
                                            scoreHistory.setIntegral(lists.getJSONObject(i).getInt("integral"));
                                        }
                                        records.add(scoreHistory);
                                    }
                                    //更新
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                toast("服务器繁忙");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView() {
        headerView = findViewById(R.id.headerview);
        lsv = (ListView) findViewById(R.id.lsv_score);
        records = new ArrayList<ScoreHistory>();
        // The adapter is given the shared records list and the ListView once. The network callback
        // only mutates records afterwards.
        adapter = new ScoreListViewAdapter(this,records,lsv);
    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "积分", ActionBarConstant.Position.CENTER);
        // Left back image that finishes this screen.
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyScoreActivity.this.finish();
            }
        });
    }

    private void setAdapter(){
        lsv.setAdapter(adapter);
    }

}
