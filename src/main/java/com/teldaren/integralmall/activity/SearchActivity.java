/*
 * Merchant search screen: the user types a name and taps the header's confirm text, and matching
 * businesses are fetched page by page into a swipe RecyclerView. page and bList are shared by the
 * confirm action, pull-to-refresh and load-more. The first two reset page to 1 and clear the list
 * before searchIntegralGood runs, while load-more increments page and appends. searchIntegralGood
 * posts the keyword with the user's coordinates and city from MyApplication.user, parses each
 * returned business into bList and notifies MyAdapter. Tapping a row opens QualityBusinessActivity
 * with that business id.
 */
package com.teldaren.integralmall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.adapter.BaseAdapter;
import com.teldaren.integralmall.adapter.BaseViewHolder;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.Business;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
    private static final String TAG = "SearchActivity";
    private View headerView;
    private EditText et;
    /**
     * Shared by reference with MyAdapter, so adding to or clearing this list and then calling
     * notifyDataSetChanged is how the rows change.
     */
    List<Business> bList = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * One-based page index sent with each request; it grows on load-more and steps back when a
     * request for a later page fails.
     */
    private int page = 1;
    private SwipeRefreshLayout refreshLayout;
    private SwipeMenuRecyclerView recyclerView;
    /**
     * Set from the launching intent's typeId extra in initIntent.
     */
    private int typeId = 0;
    private LinearLayout layout_search_answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        initIntent();
        initView();
        initHeaderView();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // With no extra, the default 0 passes this test and is stored; a value of -1 skips the
            // assignment and also leaves typeId at 0.
            if (intent.getIntExtra("typeId", 0) != -1) {
                typeId = intent.getIntExtra("typeId", 0);
            }
        }
    }

    private void initView() {
        headerView = findViewById(R.id.headerview);
        layout_search_answer = findViewById(R.id.layout_search_answer);
        et = (EditText) findViewById(R.id.et_search);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);// 快速菜单的RecyclerView。

        refreshLayout.setOnRefreshListener(mRefreshListener);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Row taps are delivered through the swipe library's item listener, not through MyAdapter.
        recyclerView.setSwipeItemClickListener(mItemClickListener);// 设置菜单Item点击监听。

        // Adds the library's default load-more footer; mLoadMoreListener fires when the list is
        // scrolled to its end.
        recyclerView.useDefaultLoadMore();// 使用默认的加载更多的View。
        recyclerView.setLoadMoreListener(mLoadMoreListener); // 加载更多的监听。
        // The adapter holds bList itself, so every change to bList must be followed by a notify
        // call.
        adapter = new MyAdapter(this, bList, R.layout.item_lsv_integralgoodsearch);
        recyclerView.setAdapter(adapter);
    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "商家搜索", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right-hand header text acts as the search button; an empty keyword shows a toast and
        // sends no request.
        setHeaderTitle(headerView, R.color.white, "确定", ActionBarConstant.Position.RIGHT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick. setHeaderTitle");
                if (TextUtils.isEmpty(et.getText().toString())) {
                    toast("搜索内容不能为空");
                } else {
                    // 新的搜索从第一页开始
                    page = 1;
                    // Clearing and notifying before the request empties the screen at once, so
                    // results for the old keyword never mix with page 1 of the new one.
                    bList.clear();
                    adapter.notifyDataSetChanged();
                    searchIntegralGood();
                }
            }
        });
    }

    /**
     * 刷新监听。
     */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // The reset and request run 500 ms later on the UI thread through the RecyclerView's
            // handler; the refresh spinner is stopped in searchIntegralGood's callbacks.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    page = 1;
                    bList.clear();
                    adapter.notifyDataSetChanged();
                    searchIntegralGood();
                }
            }, 500);
        }
    };
    /**
     * 加载更多。
     */
    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // page is advanced before the request is sent; onError steps it back, so the
                    // next load-more asks for the same page again.
                    page++;
                    searchIntegralGood();
                    // This runs right after the request is started, before results arrive; it
                    // reports the list as non-empty with more to load, so load-more stays enabled.
                    recyclerView.loadMoreFinish(false, true);
                }
            }, 500);
        }
    };

    /**
     * RecyclerView的Item的Click。
     */
    private SwipeItemClickListener mItemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // 跳转到优质商家页面
            Intent intent = new Intent(SearchActivity.this, QualityBusinessActivity.class);
            // position indexes bList directly to pick the business id passed to the next screen.
            intent.putExtra("businessId", bList.get(position).getBusiness_id());
            startActivity(intent);
        }
    };
    /**
     * 搜索到的商家
     */
    private void searchIntegralGood(){
        // Each request asks for a fixed 10 rows of the current page, along with the keyword and
        // the user's longitude, latitude and city from MyApplication.user.
        final JSONObject object=new JSONObject();
        try {
            object.put("name",et.getText().toString());
            object.put("page",page);
            object.put("rows",10);
            object.put("lng",MyApplication.user.getLongtitude());
            object.put("lat",MyApplication.user.getLatitude());
            object.put("city",MyApplication.user.getAddStr());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/main/getBusinessList")
                .addParams("jsonString",object.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError: "+e);
                        refreshLayout.setRefreshing(false);
                        // Stepping back only above 1 keeps page from going below the first page;
                        // e.g. a failed load of page 4 leaves page at 3.
                        if (page > 1) {
                            page--;
                        }
                        toast("服务器繁忙");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "onResponse: "+response);

                        JSONObject object;
                        try {
                            object = new JSONObject(response);
                            // Defaults to "error" so that a failure response without an info key
                            // still shows a message.
                            String info = "error";
                            if (object.has("info")){
                                info = object.getString("info");
                            }
                            if (object.getString("status").equals("200")) {
                                JSONObject j=object.getJSONObject("data");
                                JSONArray list =j.getJSONArray("list");
                                // Each field is copied only when its key is present, so an absent
                                // key leaves that Business field unset instead of throwing.
                                for (int i=0;i<list.length();i++){
                                    Business business = new Business();
                                    if (list.getJSONObject(i).has("rebate")){
                                        business.setRebate(list.getJSONObject(i).getString("rebate"));
                                    }
                                    if (list.getJSONObject(i).has("location")){
                                        // location is read as a double; MyAdapter shows it as
                                        // metres or kilometres.
                                        business.setLocation(list.getJSONObject(i).getDouble("location"));
                                    }
                                    if (list.getJSONObject(i).has("name")){
                                        business.setName(list.getJSONObject(i).getString("name"));
                                    }
                                    if (list.getJSONObject(i).has("province")){
                                        business.setProvince(list.getJSONObject(i).getString("province"));
                                    }
                                    if (list.getJSONObject(i).has("city")){
                                        business.setCity(list.getJSONObject(i).getString("city"));
                                    }
                                    if (list.getJSONObject(i).has("area")){
                                        business.setArea(list.getJSONObject(i).getString("area"));
                                    }
                                    if (list.getJSONObject(i).has("address")){
                                        business.setAddress(list.getJSONObject(i).getString("address"));
                                    }
                                    if (list.getJSONObject(i).has("sub_type_name")){
                                        business.setSub_type_name(list.getJSONObject(i).getString("sub_type_name"));
                                    }
                                    if (list.getJSONObject(i).has("star_level")){
                                        business.setStar_level(list.getJSONObject(i).getInt("star_level"));
                                    }
                                    if (list.getJSONObject(i).has("cover")){
                                        business.setCover(list.getJSONObject(i).getString("cover"));
                                    }
                                    if (list.getJSONObject(i).has("business_id")){
                                        business.setBusiness_id(list.getJSONObject(i).getInt("business_id"));
                                    }
                                    bList.add(business);
                                }
                                // New rows are appended to whatever bList already holds, and the
                                // whole set is notified, so every visible row is rebound.
                                adapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);
                                recyclerView.loadMoreFinish(false, true);
                            } else {
                                // On a non-200 status only the toast is shown; the list and page
                                // are left as they are.
                                toast( info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 适配器
     */
    class MyAdapter extends BaseAdapter<Business> {
        public MyAdapter(Context mContext, List<Business> mDatas, int mLayoutId) {
            super(mContext, mDatas, mLayoutId);
        }

        /**
         * Binds one Business to a row: name, rebate, sub-type name, cover image with a placeholder
         * drawable, and the distance text.
         */
        @Override
        public void convert(Context mContext, RecyclerView.ViewHolder holder, List<Business> t, int position) {

            ((BaseViewHolder) holder).setText(R.id.tv_item_integralgoodsearch_typename, t.get(position).getName());
            ((BaseViewHolder) holder).setText(R.id.tv_item_integralgoodsearch_integral, t.get(position).getRebate());
            ((BaseViewHolder) holder).isTextVisibility(R.id.tv_item_integralgoodsearch_integral, View.VISIBLE);
            ((BaseViewHolder) holder).setText(R.id.tv_item_integralgoodsearch_categray, t.get(position).getSub_type_name());
            ((BaseViewHolder) holder).setImage(SearchActivity.this, R.id.iv_item_integralgoodsearch_phote, t.get(position).getCover(),R.mipmap.homefrag_shop_bg);

            // Under 1000 the value is shown in metres with two decimals; otherwise it is divided
            // by 1000 and shown in kilometres, e.g. 856.4 shows 856.40 米 and 2500.0 shows 2.50 千米.
            // A NaN location matches neither branch and leaves the distance text as it was.
            if (t.get(position).getLocation() < 1000) {
                ((BaseViewHolder) holder).setText(R.id.tv_item_integralgoodsearch_location, new DecimalFormat("0.00").format(t.get(position).getLocation()) + "米");
            } else if (t.get(position).getLocation() >= 1000) {
                ((BaseViewHolder) holder).setText(R.id.tv_item_integralgoodsearch_location, new DecimalFormat("0.00").format(t.get(position).getLocation() / 1000) + "千米");
            }

        }
    }
}
