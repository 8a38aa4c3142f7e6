/*
 * Shows a paged list of the users the logged-in user has recommended, with a summary of the user's
 * own record above it. onCreate reads the "type" extra, wires the views and sends the first
 * request. initPost posts the uid, type as status, the current page and 15 rows. It appends the
 * parsed entries to the shared recommends list that MyAdapter renders, and fills the summary text
 * from myInfo. Refresh clears the list and resets page to 1 before posting again, and load-more
 * increments page first, so page is the cursor both listeners share with initPost.
 */
package com.teldaren.integralmall.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.adapter.BaseAdapter;
import com.teldaren.integralmall.adapter.BaseViewHolder;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.Recommend;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendConsumerActivity extends BaseActivity{

    ListView listView;
    private TextView tvBusinessName;
    private TextView tvCount;
    private TextView tvRecommend;
    private TextView tvTime;
    private View headerView;
    private TextView tvName;
    /**
     * Same list instance that MyAdapter renders; initPost only appends to it, so only the refresh
     * listener ever empties it.
     */
    List<Recommend> recommends = new ArrayList<Recommend>();
    private MyAdapter myAdapter;
    /**
     * One-based page cursor read by initPost when it builds the request body.
     */
    private int page = 1;
    /**
     * Taken from the "type" extra, default 0; sent as status and used to pick the item label in
     * initView.
     */
    private int type;
    private static final String TAG = "RecommendConsumerActiv";
    private SwipeRefreshLayout refresh_layout;
    private SwipeMenuRecyclerView recycler_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_consumer);
        // initView must run before initPost, because the callbacks use refresh_layout,
        // recycler_view, myAdapter and the summary text views that initView assigns.
        initView();
        initHeaderView();
        initPost();
    }

    private void initPost() {
        OkHttpUtils.post()
                .url("http://203.0.113.10:8080/IntegralShop/main/myRecommendUB")
                .addParams("jsonString", "{uid:\"" + MyApplication.user.getUserId() + "\",status:" + type + ",page:" + page + ",rows:15}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError: " + e);
                        refresh_layout.setRefreshing(false);
                        // A failed load-more that asked for page 3 drops back to 2, so the next
                        // load-more asks for 3 again; the first page never falls to 0.
                        if (page > 1) {
                            page--;
                        }
                        toast("服务器繁忙");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Defaults to "error" when the key is absent, so the non-200 toast
                            // always has text.
                            String info = "error";
                            if(jsonObject.has("info")){
                                info = jsonObject.getString("info");
                            }
                            // A missing status throws JSONException, which goes to the catch
                            // block; that block only prints the stack trace.
                            String status = jsonObject.getString("status");
                            Log.i(TAG, "response=" + response);
                            if(status.equals("200")){
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                if(dataObject.has("list")){
                                    JSONArray jsoncomments = dataObject.getJSONArray("list");
                                    for (int i = 0; i < jsoncomments.length(); i++) {
                                        Recommend comment = new Recommend();
                                        if(jsoncomments.getJSONObject(i).has("nick")){
                                            comment.setNick(jsoncomments.getJSONObject(i).getString("nick"));
                                        }
                                        // The name value also goes through setNick and is read
                                        // after nick, so it wins when both keys are present.
                                        if(jsoncomments.getJSONObject(i).has("name")){
                                            comment.setNick(jsoncomments.getJSONObject(i).getString("name"));
                                        }
                                        if(jsoncomments.getJSONObject(i).has("register_dt")){
                                            comment.setRegister_dt(jsoncomments.getJSONObject(i).getString("register_dt"));
                                        }
                                        // An entry without a price shows 0.
                                        if(jsoncomments.getJSONObject(i).has("price")){
                                            comment.setPrice(jsoncomments.getJSONObject(i).getInt("price"));
                                        }else {
                                            comment.setPrice(0);
                                        }
                                        // Entries are appended, so each page stacks under the
                                        // earlier ones until a refresh clears the list.
                                        recommends.add(comment);
                                    }
                                }
                                if(dataObject.has("myInfo")){
                                    JSONObject myInfoObject = dataObject.getJSONObject("myInfo");
                                    if(myInfoObject.has("nick")){
                                        tvBusinessName.setText(myInfoObject.getString("nick"));
                                    }
                                    if(myInfoObject.has("referrer_nick")){
                                        tvRecommend.setText("推荐人: " + myInfoObject.getString("referrer_nick"));
                                    }
                                    if(myInfoObject.has("register_dt")){
                                        // Keeps only the first ten characters of the registration
                                        // timestamp.
                                        tvTime.setText(myInfoObject.getString("register_dt").substring(0,10));
                                    }
                                    if(myInfoObject.has("user_count")){
                                        tvCount.setText(myInfoObject.getString("user_count") + "人");
                                    }
                                    // Both counts write the same view, and business_count is
                                    // checked last, so it replaces user_count when both are
                                    // present.
                                    if(myInfoObject.has("business_count")){
                                        tvCount.setText(myInfoObject.getString("business_count") + "人");
                                    }
                                }
                                myAdapter.notifyDataSetChanged();
                                refresh_layout.setRefreshing(false);
                                // The second argument is true only when this page's list exists
                                // and is non-empty, so an empty page stops further load-more.
                                recycler_view.loadMoreFinish(false, dataObject.has("list") && dataObject.getJSONArray("list").length() > 0);
                            }else{
                                toast(info);
                            }
                            } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView() {
        type = getIntent().getIntExtra("type",0);
        headerView = findViewById(R.id.headerview);
        View view = getWindow().getDecorView();
        listView = (ListView) find(view,R.id.lsv_recommendBusiness);
        tvBusinessName = (TextView) find(view,R.id.tv_recommend_recommendBusiness);
        tvRecommend = (TextView) find(view,R.id.tv_recommend_recommend);
        tvCount = (TextView) find(view,R.id.tv_recommend_count);
        tvTime = (TextView) find(view,R.id.tv_recommend_time);
        tvName = (TextView) find(view,R.id.tv_name);
        //设置条目名称
        if(type == 1){
            tvName.setText("普通代理商");
        }else if (type == 2){
            tvName.setText("商家");
        }else if (type == 3){
            tvName.setText("高级代理商");
        }else if (type == 4){
            tvName.setText("消费商");
        }

        refresh_layout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        recycler_view = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);

        refresh_layout.setOnRefreshListener(mRefreshListener);
        refresh_layout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_green_light);

        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        recycler_view.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(this, R.color.ashes)));

        recycler_view.useDefaultLoadMore(); // 使用默认的加载更多的View。
        // Load-more fires mLoadMoreListener, which advances page before posting.
        recycler_view.setLoadMoreListener(mLoadMoreListener);

        // The adapter holds the recommends reference itself, so appending in initPost and then
        // calling notifyDataSetChanged is enough to show new rows.
        myAdapter = new MyAdapter(this,recommends,R.layout.item_lsv_recommend);
        recycler_view.setAdapter(myAdapter);
    }


    private void initHeaderView() {
        setHeaderTitle(headerView, "推荐代理商", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    class MyAdapter extends BaseAdapter<Recommend> {

        public MyAdapter(Context mContext, List<Recommend> mDatas, int mLayoutId) {
            super(mContext, mDatas, mLayoutId);
        }

        /**
         * Binds the nick, the first ten characters of register_dt and the price with a currency
         * suffix; for example, price 30 shows as "30元".
         */
        @Override
        public void convert(Context mContext, RecyclerView.ViewHolder holder, List<Recommend> t, int position) {
            ((BaseViewHolder) holder).setText(R.id.tv_recommend_lsv_name, t.get(position).getNick());
            ((BaseViewHolder) holder).setText(R.id.tv_recommend_lsv_time, t.get(position).getRegister_dt().substring(0,10));
            ((BaseViewHolder) holder).setText(R.id.tv_recommend_lsv_price, t.get(position).getPrice() + "元");
        }
    }

    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // 刷新监听。
            recycler_view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 重置并且再次请求。
                    recommends.clear();
                    // The adapter is notified right after the clear, so the view drops the old
                    // rows before the new page arrives.
                    myAdapter.notifyDataSetChanged();
                    // Reset before initPost, because initPost reads page while building the body.
                    page = 1;
                        initPost();
                }
            }, 500);
    }};


    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            recycler_view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Incremented before posting, so the request asks for the next page; onError
                    // rolls it back if the request fails.
                    page++;
                    initPost();
                    // This runs as soon as the request is sent, before any response; onResponse
                    // calls loadMoreFinish again with the real has-more flag.
                    recycler_view.loadMoreFinish(false,true);
                }
            },500);
        }
    };

}
