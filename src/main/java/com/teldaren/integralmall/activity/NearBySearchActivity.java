/*
 * Searches nearby merchants by keyword. The header's right button, or resuming with text already
 * in the box, clears the shown list and calls searchIntegralGood. That method posts the user id,
 * the escaped keyword, an address and the stored coordinates. Its callback rebuilds the businesss
 * list from busList and notifies the adapter. Because the adapter holds that same list object, the
 * list is always cleared and refilled in place rather than replaced; tapping a row opens
 * QualityBusinessActivity with that row's business id.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.adapter.BusinessSearchItemAdapter;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.Business;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearBySearchActivity extends BaseActivity {
    private static final String TAG = "NearBySearchActivity";
    private View headerView;
    private LinearLayout layout_search_answer;
    private EditText et;
   
    /**
     * Built over the businesss list itself, so changes to that list show only after
     * notifyDataSetChanged.
     */
    BusinessSearchItemAdapter adapter;
    List<Business> businesss;
    //加载更多
    private boolean isUpload = false;
    /**
     * Set to 1 in initView and sent with rows 10; no code in this class changes it, so each
     * request asks for the first page.
     */
    private int page;
    private ListView lsv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by_search);
        initView();
        initHeaderView();
    }

    private void initView() {

        page = 1;
        // Set true at start and again after each successful load; getMoreSearchInfoPost sets it
        // false right after sending.
        isUpload = true;
        headerView = findViewById(R.id.headerview);
        layout_search_answer = (LinearLayout) findViewById(R.id.layout_search_answer);
        et = (EditText) findViewById(R.id.et_search);

        businesss = new ArrayList<>();
        lsv = (ListView) findViewById(R.id.lsv_integralsearch_search);
        // The adapter also receives the ListView itself, along with the shared list.
        adapter = new BusinessSearchItemAdapter(this, businesss,lsv);
        lsv.setAdapter(adapter);
        lsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                Intent intent = new Intent(NearBySearchActivity.this, QualityBusinessActivity.class);
                // The click position indexes businesss directly; no header rows are added to this
                // ListView.
                intent.putExtra("businessId", businesss.get(arg2).getBusiness_id());
                startActivity(intent);
            }
        });
    }


    /**
     * 调用接口:更多搜索
     */
    private void getMoreSearchInfoPost() {
        // The flag is cleared right after the request is sent, before any reply; only a successful
        // callback sets it true again.
        searchIntegralGood();
        isUpload = false;

    }

    /**
     * 初始化标题栏
     */
    private void initHeaderView() {
        setHeaderTitle(headerView, "附近商家搜索", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NearBySearchActivity.this.finish();
            }
        });


        // 设置右边
        setHeaderTitle(headerView, R.color.white, "确定", ActionBarConstant.Position.RIGHT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick. setHeaderTitle");
                // An empty box shows a toast and sends no request.
                if (!TextUtils.isEmpty(et.getText())) {
                    // Clearing before the request hides old results while waiting; the callback
                    // clears again before filling.
                    if (businesss.size() > 0) {
                        businesss.clear();
                        adapter.notifyDataSetChanged();
                    }
                    searchIntegralGood();

                } else {
                    toast("输入不能为空");
                }



            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the search when returning, for example from a merchant page, with a keyword
        // still present. On first start the box is empty, so the onResume that follows onCreate
        // sends nothing.
        if(!TextUtils.isEmpty(et.getText().toString())) {
            if (businesss.size() > 0) {
                businesss.clear();
                adapter.notifyDataSetChanged();
            }
            searchIntegralGood();
        }

    }

    /**
     * 接口调用:搜索
     */
    private void searchIntegralGood() {
        String address;
        Log.d(TAG, "address: " + MyApplication.user.getAddStr());
        // When the stored address equals one fixed literal, another fixed literal is sent in its
        // place; any other value is sent unchanged. equals is called on getAddStr's result, so it
        // must not be null.
        if (MyApplication.user.getAddStr().equals("示例省示例市示例区示例路")) {
            address = "示例省示例市示例区示例科技园";
        } else {
           address = MyApplication.user.getAddStr();

        }
        Log.d(TAG, "经纬度,lng:" + MyApplication.user.getLongtitude() + ",lat:" + MyApplication.user.getLatitude());
        // This log line inserts the keyword raw, whereas the request below escapes it.
        Log.d(TAG, "nearby: uid:\"" + MyApplication.user.getUserId() + "\"" + ",name:\"" + et.getText().toString() + "\",address:\"" + address + "\",lng:\"" + MyApplication.user.getLongtitude() + "\",lat:\"" + MyApplication.user.getLatitude() + "\",page:" + page + ",rows:10");
        // JSONObject.quote wraps the keyword in quotes and escapes quotes and backslashes, so
        // input such as a"b stays one string value. Coordinates are sent as quoted strings, and
        // page and rows as bare numbers.
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/business/nearby")
                .addParams("jsonString", "{uid:\"" + MyApplication.user.getUserId() + "\"" + ",name:" + JSONObject.quote(et.getText().toString()) + ",address:\"" + address + "\",lng:\"" + MyApplication.user.getLongtitude() + "\",lat:\"" + MyApplication.user.getLatitude() + "\",page:" + page + ",rows:10}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError: " + e);
                        toast("服务器繁忙");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("info")) {
                                jsonObject.getString("info");
                            }
                            String status = jsonObject.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {
                                JSONObject datas = jsonObject.getJSONObject("data");
                                // A reply without busList throws here, before the clear, so the
                                // previous results stay as they were.
                                JSONArray list = datas.getJSONArray("busList");
                                Log.i(TAG, "list=" + list.toString());
                                // Clearing again here makes the list hold exactly this reply's
                                // rows, even if a request left rows behind.
                                businesss.clear();
                                for (int i = 0; i < list.length(); i++) {
                                    Business business = new Business();
                                    // Every field is optional per row; an absent key leaves that
                                    // Business field at its default.
                                    if (list.getJSONObject(i).has("rebate")) {
                                        business.setRebate(list.getJSONObject(i).getString("rebate"));
                                    }

                                    if (list.getJSONObject(i).has("name")) {
                                        business.setName(list.getJSONObject(i).getString("name"));
                                    }
                                    if (list.getJSONObject(i).has("province")) {
                                        business.setProvince(list.getJSONObject(i).getString("province"));
                                    }
                                    if (list.getJSONObject(i).has("city")) {
                                        business.setCity(list.getJSONObject(i).getString("city"));
                                    }
                                    if (list.getJSONObject(i).has("area")) {
                                        business.setArea(list.getJSONObject(i).getString("area"));
                                    }
                                    if (list.getJSONObject(i).has("address")) {
                                        business.setAddress(list.getJSONObject(i).getString("address"));
                                    }
                                    if (list.getJSONObject(i).has("sub_type_name")) {
                                        business.setSub_type_name(list.getJSONObject(i).getString("sub_type_name"));
                                    }
                                    if (list.getJSONObject(i).has("star_level")) {
                                        // star_level, business_id and location are read as
                                        // numbers. A value that cannot be read that way throws and
                                        // ends the loop, so that row and all later rows are
                                        // dropped.
                                        business.setStar_level(list.getJSONObject(i).getInt("star_level"));
                                    }
                                    if (list.getJSONObject(i).has("cover")) {
                                        business.setCover(list.getJSONObject(i).getString("cover"));
                                    }
                                    if (list.getJSONObject(i).has("business_id")) {
                                        business.setBusiness_id(list.getJSONObject(i).getInt("business_id"));
                                    }
                                    if (list.getJSONObject(i).has("location")) {
                                        business.setLocation(list.getJSONObject(i).getDouble("location"));
                                    }
                                    businesss.add(business);


                                }

                                Log.d(TAG, "goods: " + businesss.toString());
                                // An empty busList gives a hint to change the keyword, and the
                                // adapter is still notified so the list shows empty.
                                if (businesss.size() == 0) {
                                    toast("未搜到您想找的商家，请更改关键字后重新搜索!");
                                }
                                adapter.notifyDataSetChanged();
                                // Marks the load as finished again after a successful reply.
                                isUpload = true;
                            } else {
                               // Any non-200 status shows the fixed busy message, and the list
                               // keeps whatever it held before.
                               toast("服务器繁忙");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
}
