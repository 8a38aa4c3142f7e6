/*
 * Searches integral-mall goods by the name typed into the search box and lists them, ten per page,
 * in a swipe-menu recycler view. The confirm button in the header, pull-to-refresh and load-more
 * all go through searchIntegralGood, which posts the current text and page number to the server
 * and appends the parsed goods to the shared list iList. The confirm and refresh paths clear the
 * list and reset page to 1 before searching, while load-more bumps page and keeps the rows already
 * shown. Tapping a row opens the goods detail screen for that row's is_id.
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
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.IntegralGood;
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

/**
 * Screen for searching integral goods; page and iList are the paging state shared by the header
 * button, the refresh and load-more listeners, the network callback and the item click listener.
 */
public class IntegralGoodSearchActivity extends BaseActivity {

    private View headerView;
    private LinearLayout layout_search_answer;
    private EditText etEdit;

    /**
     * One-based page number sent with every search; reset to 1 on a new search or refresh, raised
     * by load-more, and lowered again when a later page fails.
     */
    private int page = 1;
    /**
     * Backing list of the adapter; rows are only ever appended or cleared, so row positions in the
     * recycler view match indexes here.
     */
    List<IntegralGood> iList;
    private static final String TAG = "IntegralGoodSearchAc";

    private SwipeRefreshLayout refreshLayout;
    private SwipeMenuRecyclerView recyclerView;

    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_good_search);
        initView();
        initHeaderView();
    }

    /**
     * Builds the list and its listeners; it must run before initHeaderView, since the header's
     * confirm button uses iList, adapter and etEdit created here.
     */
    private void initView() {
        headerView= findViewById(R.id.headerview);
        layout_search_answer = (LinearLayout)findViewById(R.id.layout_search_answer);
        etEdit=(EditText)findViewById(R.id.et_search);

        iList=new ArrayList<>();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);

        refreshLayout.setOnRefreshListener(mRefreshListener);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeItemClickListener(mItemClickListener);
        // The library's default footer is used for load-more; it fires mLoadMoreListener when the
        // list is scrolled to the end.
        recyclerView.useDefaultLoadMore();
        recyclerView.setLoadMoreListener(mLoadMoreListener);
        // The adapter is given the same iList instance, so later add or clear calls on iList only
        // need a notifyDataSetChanged to show.
        adapter=new MyAdapter(this,iList,R.layout.item_integral_good);
        recyclerView.setAdapter(adapter);

    }

    private void initHeaderView(){
        setHeaderTitle(headerView, "商品搜索", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Right-side header button that starts a new search; blank input only shows a toast and
        // sends no request.
        setHeaderTitle(headerView, R.color.white,"确定", ActionBarConstant.Position.RIGHT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击确定,去后台查询
                if (TextUtils.isEmpty(etEdit.getText().toString())){
                    toast("搜索内容不能为空");
                }else {
                    // Old results are cleared and the view updated before the request, so nothing
                    // from an earlier search stays on screen while the new one loads.
                    iList.clear();
                    adapter.notifyDataSetChanged();
                    // A new search always starts at the first page, whatever page load-more had
                    // reached.
                    page = 1;
                    searchIntegralGood();
                }
            }
        });
    }

    /**
     * Binds each IntegralGood to item_integral_good: name, image with a placeholder, and a price
     * line that shows either the integral cost or the original price.
     */
    class MyAdapter extends BaseAdapter<IntegralGood>{


        public MyAdapter(Context mContext, List<IntegralGood> mDatas, int mLayoutId) {
            super(mContext, mDatas, mLayoutId);
        }

        @Override
        public void convert(Context mContext, RecyclerView.ViewHolder holder, List<IntegralGood> t, int position) {
            ((BaseViewHolder)holder).setText(R.id.tv_item_integralgoodsearch_typename,t.get(position).getName());
            ((BaseViewHolder)holder).setImage(IntegralGoodSearchActivity.this,R.id.iv_item_integralgoodsearch_phote,t.get(position).getGoodImgUrl(),R.mipmap.cartandhomefrag_place_bg);
            // The price line is made visible only when the integral is positive; nothing here
            // hides it again.
            if (t.get(position).getIntegral()>0){
                ((BaseViewHolder)holder).isTextVisibility(R.id.tv_item_integralgoodsearch_integral,View.VISIBLE);
            }
            // Type 1 shows the integral cost, for example 300 gives "300积分"; any other type shows
            // the price formatted with "#.00", so 12.5 gives "12.50" and 0.5 gives ".50".
            if (t.get(position).getType()==1){
                ((BaseViewHolder)holder).setText(R.id.tv_item_integralgoodsearch_integral,t.get(position).getIntegral()+"积分");
            }else{
                ((BaseViewHolder)holder).setText(R.id.tv_item_integralgoodsearch_integral,"原价:"+new DecimalFormat("#.00").format(t.get(position).getPrice())+"元");
            }
        }
    }

    /**
     * Pull-to-refresh reloads the current search text from page 1.
     */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The reload is posted 500 ms later on the view's handler, so it runs on the UI thread
            // where the list and adapter may be changed.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    page=1;
                    iList.clear();
                    adapter.notifyDataSetChanged();
                    //去加载数据
                    searchIntegralGood();
                }
            },500);
        }
    };

    /**
     * Load-more asks for the next page and appends it to the rows already shown.
     */
    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The page is raised before the request; if the request fails, onError lowers
                    // it again, so the same page is asked for on the next load-more.
                    page++;
                    //去加载数据
                    searchIntegralGood();
                    // The footer is marked finished as soon as the request is sent, not when it
                    // returns; the arguments say the data is not empty and more pages may follow.
                    recyclerView.loadMoreFinish(false, true);
                }
            },500);
        }
    };

    /**
     * Posts the search text, the current page and a page size of 10 in the jsonString parameter,
     * then parses the reply on the UI thread through the StringCallback.
     */
    private void searchIntegralGood(){
        // JSONObject.quote escapes the search text, so input such as a"b is sent as "a\"b" and
        // cannot break the hand-built object; page and rows are sent as bare numbers.
        OkHttpUtils.post()
                .url("http://203.0.113.10:8080/IntegralShop/shop/getIShops")
                .addParams("jsonString", "{name:"+JSONObject.quote(etEdit.getText().toString())+",page:"+page+",rows:10}")
                .build()
                .execute(new StringCallback()

                {

                    // A failed request stops the refresh spinner and undoes the page bump from
                    // load-more; for example, a failure on page 3 leaves page at 2, while on page
                    // 1 it stays 1.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        refreshLayout.setRefreshing(false);
                        if (page > 1) {
                            page--;
                        }
                        toast("服务器繁忙");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.w(TAG, "onResponse: " + response );
                        // Shown as the toast when the status is not "200" and the reply has no
                        // info field.
                        String info = "error";
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.has("info")) {
                                info = object.getString("info");
                            }
                            String status = object.getString("status");
                            // The status is compared as a string, so only the exact text "200"
                            // counts as success.
                            if (status.equals("200")) {
                                // A success reply must hold data.list, or a JSONException is
                                // thrown and caught below.
                                JSONArray integralgoodlist = object.getJSONObject("data").getJSONArray("list");

                                // Each field is copied only when present, so a missing field keeps
                                // the IntegralGood default, for example type 0, which makes the
                                // adapter show the price.
                                for (int i = 0; i < integralgoodlist.length(); i++) {
                                    IntegralGood good = new IntegralGood();
                                    if (integralgoodlist.getJSONObject(i).has("img")) {
                                        good.setGoodImgUrl(integralgoodlist.getJSONObject(i).getString("img"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("is_id")) {
                                        good.setIs_id(integralgoodlist.getJSONObject(i).getInt("is_id"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("name")) {
                                        good.setName(integralgoodlist.getJSONObject(i).getString("name"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("price")) {
                                        good.setPrice(integralgoodlist.getJSONObject(i).getDouble("price"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("type")) {
                                        good.setType(integralgoodlist.getJSONObject(i).getInt("type"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("integral")){
                                        good.setIntegral(integralgoodlist.getJSONObject(i).getInt("integral"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("remark")) {
                                        good.setRemark(integralgoodlist.getJSONObject(i).getString("remark"));
                                    }
                                    // Goods are appended, never replacing existing rows, so pages
                                    // build up in iList in the order they arrive.
                                    iList.add(good);
                                }

                                // This checks the whole list, not just this page, so the toast
                                // appears only when nothing has been found since the last clear.
                                if (iList.size() == 0) {
                                    toast("暂无商品，请等待后台添加");
                                }

                                // The refresh spinner and the load-more footer are both reset
                                // here, because either of them may have started this request.
                                adapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);
                                recyclerView.loadMoreFinish(false, true);


                            } else {
                                toast(info);
                            }
                        }catch (JSONException e) {
                            // A reply that is not valid JSON, or lacks status or data.list, is
                            // only printed; the list and spinners are not touched.
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Opens the goods detail screen; the position indexes iList directly, which holds because the
     * list has no extra header rows.
     */
    private SwipeItemClickListener mItemClickListener=new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            Intent intent = new Intent(IntegralGoodSearchActivity.this, GoodDetailActivity.class);
            // The detail screen receives the good's is_id under the extra key "isId".
            intent.putExtra("isId", iList.get(position).getIs_id());
            startActivity(intent);
        }
    };
}
