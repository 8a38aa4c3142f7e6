/*
 * Shows the mall's goods in a two-column list under a header that holds an ad banner, sort buttons
 * and a category bar. Goods load 10 per page from the shop server and are added to the shared
 * goods list that MyAdapter draws. initPost sends the request when shopClassify is empty, and
 * selectType sends it with a category id. page, type and shopClassify together form the query:
 * each reset clears goods, sets page to 1 and then requests, while load-more raises page before
 * requesting. Picking a category chains yijifenlei, PopWin(1), erjifenlei and PopWin(2) through
 * network callbacks.
 */
package com.teldaren.integralmall.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.activity.CartActivity;
import com.teldaren.integralmall.activity.GoodDetailActivity;
import com.teldaren.integralmall.activity.IntegralGoodSearchActivity;
import com.teldaren.integralmall.adapter.BaseAdapter;
import com.teldaren.integralmall.adapter.BaseViewHolder;
import com.teldaren.integralmall.adapter.MerchandiseTypeAdapter;
import com.teldaren.integralmall.entity.IntegralGood;
import com.teldaren.integralmall.entity.MerchandiseTypeBean;
import com.teldaren.integralmall.utils.GlideImageLoader;
import com.teldaren.integralmall.view.CustomPopWindow;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the cart, search hint and the two sort images through onClick. The reset and
 * category labels use their own inline listeners.
 */
public class MallFragment extends Fragment implements View.OnClickListener {

    private TextView tv_edithint;
    private ImageView ivNewgood;
    private ImageView ivSelling;
    private Banner banner;
    private TextView tvText;
    private LinearLayout ll_leixing;
    private TextView tvType;
    /**
     * Holds the category pop-up last built by PopWin, so that its item click can dismiss it.
     */
    private CustomPopWindow PopWindow;
    /**
     * Category entries for the pop-up being shown. Each first- or second-level fetch replaces the
     * list, and PopWin's item click reads it by position.
     */
    private List<MerchandiseTypeBean> mList;
    private SwipeRefreshLayout refreshLayout;
    private SwipeMenuRecyclerView recyclerView;
    /**
     * Changed in place and never reassigned. Every clear or append here is followed by
     * notifyDataSetChanged on myAdapter, which was built with this list.
     */
    List<IntegralGood> goods = new ArrayList<>();
    /**
     * Sent as "sort". The new-goods image sets it to 1 and the ranking image to 2, and a reset
     * from the category bar leaves it unchanged.
     */
    private int type = 1;
    /**
     * One-based page number sent with a page size of 10. Load-more raises it before requesting,
     * and a failed request lowers it again only when it is above 1.
     */
    private int page = 1;
    /**
     * Starts as null. TextUtils.isEmpty treats null and "" alike as "no category", which routes
     * requests to initPost. Otherwise it holds a first- or second-level id as a decimal string.
     */
    private String shopClassify;
    private TextView tvResetting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_mall, container, false);
        initView(view);
        return view;
    }

    /**
     * True only between onResume and the next onPause, onStop or onDestroy. setUserVisibleHint can
     * arrive before the view exists, and this flag keeps it from touching Glide, myAdapter or the
     * labels until the fragment has resumed.
     */
    private boolean isVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.e("TAG", "商城显示界面");
            // A hint that arrives while the fragment is not resumed changes nothing here, so the
            // first load comes only from a later visible hint, a pull, a load-more or a button.
            if (isVisible) {
                Log.e("TAG", "商城Glide is true ");
                // 转为所见时
                Glide.with(this).resumeRequests();
                // Reloads all goods from page 1 with the current type, as the labels below say.
                shopClassify = "";
                // Starting from page 1 with an emptied list means the response below refills goods
                // from its first item instead of appending to stale ones.
                page = 1;
                goods.clear();
                myAdapter.notifyDataSetChanged();
                initPost();
                // These labels are reset to match the cleared shopClassify, so the category bar
                // shows no selection again.
                tvText.setText("当前分类:");
                tvType.setText("选择分类");

            }
        } else {
            Log.e("TAG", "商城进入暂停");
            if (isVisible) {
                // 转为不可见时
                Glide.with(this).pauseRequests();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only after this point can a change in visibility reload goods or resume Glide.
        isVisible = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any one of pause, stop or destroy closes the window in which visibility changes act.
        isVisible = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isVisible = false;
    }

    /**
     * 请求网络
     */
    private void initPost() {
        // The query goes out as one JSON string in the form field jsonString, not as separate form
        // fields.
        JSONObject object = new JSONObject();
        try {
            object.put("sort", type);
            object.put("page", page);
            object.put("rows", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Results go into goods, the banner and the refresh and load-more indicators. No other
        // value is returned.
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/shop/getIShops")
                .addParams("jsonString", object.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A null activity means the fragment was detached while the request ran.
                        // Returning here keeps the Toast and view calls from running without a
                        // context.
                        if (getActivity() == null) return;
                        // On a network failure the spinner stops and a failed load-more gives its
                        // page back, so the next one asks for it again.
                        Log.d("TAG", ".onError: " + e);
                        refreshLayout.setRefreshing(false);
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getActivity() == null) return;
                        Log.i("TAG", "onResponse: " + response);
                        try {
                            // A body that is not JSON, or that lacks "status", lands in the catch
                            // below. That catch only prints the trace, so the spinner keeps
                            // running and page is not rolled back.
                            JSONObject object = new JSONObject(response);
                            String info = "";
                            if (object.has("info")) {
                                info = object.getString("info");
                            }
                            // Only status 200 is read as data. Any other status is handled as a
                            // failure and toasts "info", or an empty string when the key is absent.
                            if (object.getInt("status") == 200) {
                                // "data" must be present for a 200 reply. If it is missing,
                                // getJSONObject throws into the same catch.
                                JSONObject json = object.getJSONObject("data");
                                // The banner changes only when the reply carries adList. Otherwise
                                // it keeps whatever images it last showed.
                                if (json.has("adList")) {
                                    JSONArray adlist = json.getJSONArray("adList");
                                    // Built fresh for each reply, so the banner shows only this
                                    // reply's ads. Entries without "img" are skipped, so three
                                    // entries with one lacking "img" give two banner images.
                                    adLists = new ArrayList<>();
                                    for (int i = 0; i < adlist.length(); i++) {
                                        if (adlist.getJSONObject(i).has("img")) {
                                            // Each "img" is a path on the shop server and is
                                            // turned into a full address by prefixing the shop's
                                            // base address.
                                            adLists.add("http://203.0.113.10:8080/IntegralShop" + adlist.getJSONObject(i).getString("img"));
                                        }
                                    }
                                    //广告
                                    banner.update(adLists);
                                }
                                // Unlike adList, "list" is required. If it is absent, getJSONArray
                                // throws, no goods are added and the catch is reached.
                                JSONArray integralgoodlist = json.getJSONArray("list");
                                for (int i = 0; i < integralgoodlist.length(); i++) {
                                    // Each field is copied only when its key is present, so
                                    // missing keys leave IntegralGood's own defaults in place.
                                    IntegralGood igood = new IntegralGood();
                                    if (integralgoodlist.getJSONObject(i).has("img")) {
                                        igood.setGoodImgUrl(integralgoodlist.getJSONObject(i).getString("img"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("price")) {
                                        igood.setPrice(integralgoodlist.getJSONObject(i).getDouble("price"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("is_id")) {
                                        igood.setIs_id(integralgoodlist.getJSONObject(i).getInt("is_id"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("type")) {
                                        igood.setType(integralgoodlist.getJSONObject(i).getInt("type"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("name")) {
                                        igood.setName(integralgoodlist.getJSONObject(i).getString("name"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("discount")) {
                                        igood.setDiscount(integralgoodlist.getJSONObject(i).getDouble("discount"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("integral")) {
                                        igood.setIntegral(integralgoodlist.getJSONObject(i).getInt("integral"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("remark")) {
                                        igood.setRemark(integralgoodlist.getJSONObject(i).getString("remark"));
                                    }
                                    // Kept as a string because the adapter tests it by exact text
                                    // against "0.0" to decide whether to show it.
                                    if (integralgoodlist.getJSONObject(i).has("bazaar_consult_price")) {
                                        igood.setBazaar_consult_price(integralgoodlist.getJSONObject(i).getString("bazaar_consult_price"));
                                        Log.e("TAg", "bb:L" + integralgoodlist.getJSONObject(i).getString("bazaar_consult_price"));

                                    }
                                    //add到Arraylist集合
                                    goods.add(igood);
                                }
                                // Appended items become visible here. For page 1 after a reset the
                                // list was emptied first, so only this page shows.
                                myAdapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);
                                // Stops the load-more footer. An empty page is the end, and the
                                // footer stops asking for more.
                                recyclerView.loadMoreFinish(false, integralgoodlist.length() > 0);
                            } else {
                                // A non-200 reply is treated like a network failure: the spinner
                                // stops and a load-more page is given back. For example, a failed
                                // page 2 returns page to 1.
                                refreshLayout.setRefreshing(false);
                                if (page > 1) {
                                    page--;
                                }
                                Toast.makeText(getActivity(), info, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends the same request as initPost plus shopClassify, and parses the reply the same way. It
     * is used whenever shopClassify is non-empty: after any category pick, and on refresh,
     * load-more and sort changes while a category is set.
     */
    private void selectType() {
        JSONObject object = new JSONObject();
        try {
            object.put("sort", type);
            object.put("page", page);
            object.put("rows", 10);
            // May hold a first-level id if the user picked only the first level, or a second-level
            // id after a full pick.
            object.put("shopClassify", shopClassify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/shop/getIShops")
                .addParams("jsonString", object.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (getActivity() == null) return;
                        Log.d("TAG", ".onError: " + e);
                        refreshLayout.setRefreshing(false);
                        // For example, a load-more that moved page from 4 to 5 and then failed
                        // sets page back to 4, so the next load-more asks for 5 again.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getActivity() == null) return;
                        Log.i("TAG", "onResponse: " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String info = "";
                            if (object.has("info")) {
                                info = object.getString("info");
                            }
                            // Same status rule as initPost: only 200 fills the list, and any other
                            // status toasts the server's "info" text, or an empty string when the
                            // key is absent.
                            if (object.getInt("status") == 200) {
                                JSONObject json = object.getJSONObject("data");
                                if (json.has("adList")) {
                                    JSONArray adlist = json.getJSONArray("adList");
                                    adLists = new ArrayList<>();
                                    for (int i = 0; i < adlist.length(); i++) {
                                        if (adlist.getJSONObject(i).has("img")) {
                                            adLists.add("http://203.0.113.10:8080/IntegralShop" + adlist.getJSONObject(i).getString("img"));
                                        }
                                    }
                                    //广告
                                    banner.update(adLists);
                                }
                                // A missing "list" throws into the catch below, as it does in
                                // initPost.
                                JSONArray integralgoodlist = json.getJSONArray("list");
                                for (int i = 0; i < integralgoodlist.length(); i++) {
                                    IntegralGood igood = new IntegralGood();
                                    if (integralgoodlist.getJSONObject(i).has("img")) {
                                        igood.setGoodImgUrl(integralgoodlist.getJSONObject(i).getString("img"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("price")) {
                                        igood.setPrice(integralgoodlist.getJSONObject(i).getDouble("price"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("is_id")) {
                                        igood.setIs_id(integralgoodlist.getJSONObject(i).getInt("is_id"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("type")) {
                                        igood.setType(integralgoodlist.getJSONObject(i).getInt("type"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("name")) {
                                        igood.setName(integralgoodlist.getJSONObject(i).getString("name"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("integral")) {
                                        igood.setIntegral(integralgoodlist.getJSONObject(i).getInt("integral"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("remark")) {
                                        igood.setRemark(integralgoodlist.getJSONObject(i).getString("remark"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("discount")) {
                                        igood.setDiscount(integralgoodlist.getJSONObject(i).getDouble("discount"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("bazaar_consult_price")) {
                                        igood.setBazaar_consult_price(integralgoodlist.getJSONObject(i).getString("bazaar_consult_price"));
                                    }
                                    //add到Arraylist集合
                                    goods.add(igood);
                                }
                                myAdapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);
                                // Passes whether this page had any items, so an empty page ends
                                // the load-more footer for the current category.
                                recyclerView.loadMoreFinish(false, integralgoodlist.length() > 0);
                            } else {
                                refreshLayout.setRefreshing(false);
                                if (page > 1) {
                                    page--;
                                }
                                Toast.makeText(getActivity(), info, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Replaced, not appended to, by every reply that has adList, and handed whole to
     * banner.update.
     */
    private List<String> adLists;

    /**
     * 初始化 view
     *
     * @param view
     */
    private void initView(View view) {

        // The cart button lives in the fragment layout. Every other control found below belongs to
        // the header that scrolls with the list.
        view.findViewById(R.id.fl_cart).setOnClickListener(this);
        refreshLayout = ((SwipeRefreshLayout) view.findViewById(R.id.refresh_layout));
        recyclerView = (SwipeMenuRecyclerView) view.findViewById(R.id.recycler_view);
        //顶部下拉刷新
        refreshLayout.setOnRefreshListener(mRefreshListener);
        // 设置进度条的颜色主题，最多能设置四种
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
        // Two cells per row. The header added below is a separate view that the recycler places
        // before the goods.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setSwipeItemClickListener(mItemClickListener);
        // The default footer triggers mLoadMoreListener when the user scrolls to the end. Replies
        // then report through loadMoreFinish whether more pages remain.
        recyclerView.useDefaultLoadMore();
        recyclerView.setLoadMoreListener(mLoadMoreListener);
        //添加头布局
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall_header, null);
        banner = (Banner) headerView.findViewById(R.id.banner);
        tv_edithint = (TextView) headerView.findViewById(R.id.tv_edithint);
        tv_edithint.setOnClickListener(this);
        ivNewgood = (ImageView) headerView.findViewById(R.id.iv_newgood);
        ivNewgood.setOnClickListener(this);
        ivSelling = (ImageView) headerView.findViewById(R.id.iv_sellingrank);
        ivSelling.setOnClickListener(this);
        ll_leixing = (LinearLayout) headerView.findViewById(R.id.ll_leixing);
        tvText = (TextView) headerView.findViewById(R.id.tv_text);
        tvResetting = (TextView) headerView.findViewById(R.id.tv_resetting);
        // Clears the category and reloads page 1 through initPost. The sort type stays as it was,
        // so the list returns to all goods in the current order.
        tvResetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shopClassify = "";
                tvType.setText("选择分类");
                tvText.setText("当前分类:");
                goods.clear();
                myAdapter.notifyDataSetChanged();
                page = 1;
                // 请求刷新
                initPost();

            }
        });
        tvType = (TextView) headerView.findViewById(R.id.tv_type);
        tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the category picker always starts from the first-level list.
                yijifenlei();
            }
        });
        recyclerView.addHeaderView(headerView);
        // The adapter is set after the header is added, and it shares the goods list with this
        // fragment.
        myAdapter = new MyAdapter(getActivity(), goods, R.layout.item_gv_good);
        recyclerView.setAdapter(myAdapter);

        //轮播图设置
        //广告资讯
        //设置内置样式
        banner.setFocusable(true);
        banner.setFocusableInTouchMode(true);
        banner.requestFocus();
        // Style and indicator position are set by number as the Banner library takes them. Images
        // arrive later through banner.update in the goods replies.
        banner.setBannerStyle(1);
        // 设置自定义的图片加载器
        banner.setImageLoader(new GlideImageLoader());
        banner.setBannerAnimation(Transformer.ScaleInOut);
        banner.isAutoPlay(true);
        //设置轮播的时间间隔 - 毫秒
        banner.setDelayTime(3000);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }

    /**
     * Stays null until initView runs. Every use in this class comes from a listener set up in
     * initView, or from setUserVisibleHint behind the isVisible guard.
     */
    MyAdapter myAdapter;

    /**
     * 下拉刷新
     */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The reload starts 500 ms after the pull rather than at once.
            recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // With no category, the list reloads through initPost. The
                                // assignment turns a null shopClassify into "", which still counts
                                // as "no category".
                                if (TextUtils.isEmpty(shopClassify)) {
                                    shopClassify = "";
                                    page = 1;
                                    goods.clear();
                                    myAdapter.notifyDataSetChanged();
                                    initPost();
                                }else {
                                    page = 1;
                                        goods.clear();
                                        myAdapter.notifyDataSetChanged();

                                    selectType();
                                }
                    }
            }, 500);
        }
    };
    /**
     * 上拉加载
     */
    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Uses the same 500 ms delay as pull-to-refresh before asking for the next page.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // page is raised before the request goes out. The failure paths in both
                    // request methods lower it again.
                    if (TextUtils.isEmpty(shopClassify)) {
                        page++;
                        initPost();
                    } else {
                        page++;
                        selectType();
                    }

                    // Runs as soon as the request is queued, before any reply. The reply then
                    // calls loadMoreFinish again with whether that page had items.
                    recyclerView.loadMoreFinish(false, true);

                }
            }, 500);
        }
    };

    /**
     * 跳转页面
     */
    private SwipeItemClickListener mItemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // position is used directly as an index into goods, and the good's is_id goes to the
            // detail screen as the "isId" extra.
            Intent intent = new Intent(getActivity(), GoodDetailActivity.class);
            intent.putExtra("isId", goods.get(position).getIs_id());
            startActivity(intent);
        }
    };

    @Override
    public void onClick(View view) {
        // Each id matches a view given this listener in initView.
        switch (view.getId()) {
            case R.id.fl_cart:
                startActivity(new Intent(getActivity(), CartActivity.class));
                break;
            case R.id.tv_edithint:
                startActivity(new Intent(getActivity(), IntegralGoodSearchActivity.class));
                break;
            case R.id.iv_newgood:
                // Both sort images follow the same steps: empty the list, set type, start at page
                // 1, then request through initPost or selectType depending on whether a category
                // is set.
                if (TextUtils.isEmpty(shopClassify)) {
                    goods.clear();
                    myAdapter.notifyDataSetChanged();
                    type = 1;
                    page = 1;
                    shopClassify = "";
                    initPost();
                } else {
                    goods.clear();
                    myAdapter.notifyDataSetChanged();
                    type = 1;
                    page = 1;
                    selectType();
                }
                // The two images are swapped between selected and unselected pictures, so exactly
                // one shows as active after each tap.
                ivNewgood.setImageResource(R.mipmap.mallfrag_newgood);
                ivSelling.setImageResource(R.mipmap.mallfrag_topselling_unselect);
                break;
            case R.id.iv_sellingrank:
                // Same as the new-goods case, but with type 2.
                if (TextUtils.isEmpty(shopClassify)) {
                    goods.clear();
                    myAdapter.notifyDataSetChanged();
                    type = 2;
                    page = 1;
                    shopClassify = "";
                    initPost();
                } else {
                    goods.clear();
                    myAdapter.notifyDataSetChanged();
                    type = 2;
                    page = 1;
                    selectType();
                }

                ivNewgood.setImageResource(R.mipmap.mallfrag_newgood_unselect);
                ivSelling.setImageResource(R.mipmap.mallfrag_topselling);
                break;
        }
    }

    /**
     * 出现popupwindows一级分类
     */
    public void yijifenlei() {
        // Fetches the first-level categories with no request body, fills mList and opens the
        // level-1 pop-up. onError only logs, so a failed fetch shows nothing to the user.
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/shopClassify/classifyList")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG", "onError: " + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getActivity() == null) return;
                        Log.d("TAG", "onResponse: " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Compares the status as text. JSONObject.getString also accepts a
                            // numeric 200 and returns it as "200".
                            if (object.getString("status").equals("200")) {
                                JSONObject dataObject = object.getJSONObject("data");
                                JSONArray firstLevellist = dataObject.getJSONArray("firstList");
                                Log.d("TAG", "onResponse: " + firstLevellist.toString());
                                mList = new ArrayList<>();
                                for (int i = 0; i < firstLevellist.length(); i++) {
                                    MerchandiseTypeBean bean = new MerchandiseTypeBean();
                                    JSONObject object1 = firstLevellist.getJSONObject(i);
                                    // Every entry must carry first_is_show, first_id and
                                    // first_name. One missing key throws, drops the whole list and
                                    // leaves the pop-up unopened.
                                    int first_is_show = object1.getInt("first_is_show");
                                    bean.setFirst_is_show(first_is_show);
                                    int first_id = object1.getInt("first_id");
                                    bean.setFirst_id(first_id);
                                    String first_name = object1.getString("first_name");
                                    bean.setFirst_name(first_name);
                                    mList.add(bean);
                                }
                                // The pop-up opens only after mList has been fully rebuilt from
                                // this reply.
                                PopWin(1);
                            } else {
                                showMessage(object.getString("info"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 二级分类
     */
    private void erjifenlei() {
        // Uses the first-level id just stored in shopClassify as "fid", and reads the children
        // from "secondAndThird" in the reply.
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/shopClassify/classifyList")
                .addParams("jsonString", "{fid:" + shopClassify + "}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG", "onError: " + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getActivity() == null) return;
                        Log.d("TAG", "onResponse: " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("status").equals("200")) {
                                JSONObject dataObject = object.getJSONObject("data");
                                JSONArray firstLevellist = dataObject.getJSONArray("secondAndThird");
                                Log.d("TAG", "onResponse: " + firstLevellist.toString());
                                mList = new ArrayList<>();
                                for (int i = 0; i < firstLevellist.length(); i++) {
                                    MerchandiseTypeBean bean = new MerchandiseTypeBean();
                                    JSONObject object1 = firstLevellist.getJSONObject(i);
                                    // Second-level values go into the first_* setters, so PopWin
                                    // and MerchandiseTypeAdapter read names through getFirst_name
                                    // at either level. The child's own id is kept in second_id.
                                    int first_is_show = object1.getInt("second_is_show");
                                    bean.setFirst_is_show(first_is_show);
                                    int first_id = object1.getInt("fid");
                                    bean.setFirst_id(first_id);
                                    int second_id = object1.getInt("second_id");
                                    bean.setSecond_id(second_id);
                                    String first_name = object1.getString("second_name");
                                    bean.setFirst_name(first_name);
                                    mList.add(bean);
                                }
                                // This level-2 pop-up is the one that finally reloads goods.
                                PopWin(2);

                            } else {
                                showMessage(object.getString("info"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows mList as a drop-down under the category bar, as wide as that bar. level is the level being
     * picked: 1 first, 2 second.
     */
    private void PopWin(int level) {
        // Built fresh on each call from the current mList.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_list, null);
        ListView listviewProject = (ListView) contentView.findViewById(R.id.listview_project);
        MerchandiseTypeAdapter adapter = new MerchandiseTypeAdapter(getActivity(), 0, mList);
        listviewProject.setAdapter(adapter);
        listviewProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A first-level pick only stores its id and fetches the children. Goods are not
                // reloaded until a second-level item is chosen.
                if (level == 1) {
                    shopClassify = mList.get(position).getFirst_id() + "";
                    erjifenlei();
                } else if (level == 2) {
                    // A second-level pick names the category, switches shopClassify to the child
                    // id and reloads page 1 through selectType.
                    tvText.setText("当前分类:" + mList.get(position).getFirst_name());
                    shopClassify = mList.get(position).getSecond_id() + "";
                    page = 1;
                    goods.clear();
                    myAdapter.notifyDataSetChanged();
                    selectType();
                }
                // After either pick the pop-up closes and the category label shows the picked
                // name. After a level-1 pick it shows the parent's name while the child list
                // loads.
                PopWindow.dissmiss();
                tvType.setText(mList.get(position).getFirst_name());
            }
        });
        // Anchored under the category bar with no offset. Its height wraps the list.
        PopWindow = new CustomPopWindow.PopupWindowBuilder(getActivity())
                .setView(contentView)
                .size(ll_leixing.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
                .create()
                .showAsDropDown(ll_leixing, 0, 0);//显示PopupWindow
    }

    /**
     * Fills one item_gv_good cell per IntegralGood through BaseViewHolder helpers, on top of the
     * BaseAdapter base class.
     */
    class MyAdapter extends BaseAdapter<IntegralGood> {

        public MyAdapter(Context mContext, List<IntegralGood> mDatas, int mLayoutId) {
            super(mContext, mDatas, mLayoutId);
        }

        @Override
        public void convert(Context mContext, RecyclerView.ViewHolder holder, List<IntegralGood> t, int position) {
            // The price layout depends on type. Type 1 shows the integral with a points suffix,
            // type 2 shows price in yuan with the "自营" label, and any other type hides the label
            // and shows price in yuan.
            Log.e("Tag", "t.get(position).getBazaar_consult_price():" + t.get(position).getBazaar_consult_price());

            // Type 1 sets its label text too, as a recycled cell may still show "自营" from an
            // earlier bind.
            if (t.get(position).getType() == 1) {
                ((BaseViewHolder) holder).isTextVisibility(R.id.tv_mallfrag_gv_item_integral, View.VISIBLE);
                ((BaseViewHolder) holder).setText(R.id.tv_mallfrag_gv_item_integral, "积分");
                ((BaseViewHolder) holder).setText(R.id.tv_gv_item_price, t.get(position).getIntegral() + "积分");
                // The consult price is hidden only when its text is exactly "0.0". Any other text,
                // such as "0", is shown. For example, "120.0" appears as "120.0积分" with
                // setTextStyle applied.
                if (t.get(position).getBazaar_consult_price().equals("0.0")) {
                    ((BaseViewHolder) holder).isTextVisibility(R.id.tv_consult_price, View.GONE);
                } else {
                    ((BaseViewHolder) holder).setText(R.id.tv_consult_price, t.get(position).getBazaar_consult_price() + "积分");
                    ((BaseViewHolder) holder).setTextStyle(R.id.tv_consult_price);
                    ((BaseViewHolder) holder).isTextVisibility(R.id.tv_consult_price, View.VISIBLE);
                }
            } else if (t.get(position).getType() == 2) {
                ((BaseViewHolder) holder).isTextVisibility(R.id.tv_mallfrag_gv_item_integral, View.VISIBLE);
                ((BaseViewHolder) holder).setText(R.id.tv_mallfrag_gv_item_integral, "自营");
                ((BaseViewHolder) holder).setText(R.id.tv_gv_item_price, t.get(position).getPrice() + "元");
                // Same rule as above, with a yuan suffix. For example, "35.5" appears as "35.5元".
                if (t.get(position).getBazaar_consult_price().equals("0.0")) {
                    ((BaseViewHolder) holder).isTextVisibility(R.id.tv_consult_price, View.GONE);
                } else {
                    ((BaseViewHolder) holder).setText(R.id.tv_consult_price, t.get(position).getBazaar_consult_price() + "元");
                    ((BaseViewHolder) holder).setTextStyle(R.id.tv_consult_price);
                    ((BaseViewHolder) holder).isTextVisibility(R.id.tv_consult_price, View.VISIBLE);
                }
            } else {
                ((BaseViewHolder) holder).isTextVisibility(R.id.tv_mallfrag_gv_item_integral, View.GONE);
                ((BaseViewHolder) holder).setText(R.id.tv_gv_item_price, t.get(position).getPrice() + "元");
                if (t.get(position).getBazaar_consult_price().equals("0.0")) {
                    ((BaseViewHolder) holder).isTextVisibility(R.id.tv_consult_price, View.GONE);
                } else {
                    ((BaseViewHolder) holder).setText(R.id.tv_consult_price, t.get(position).getBazaar_consult_price() + "元");
                    ((BaseViewHolder) holder).setTextStyle(R.id.tv_consult_price);
                    ((BaseViewHolder) holder).isTextVisibility(R.id.tv_consult_price, View.VISIBLE);
                }
            }
            ((BaseViewHolder) holder).setImage(MallFragment.this.getActivity(), R.id.iv_mallfrag_gv_item_photo, t.get(position).getGoodImgUrl(), R.mipmap.mallfrag_good_diagram);
            ((BaseViewHolder) holder).setText(R.id.tv_mallfrag_gv_item_goodname, t.get(position).getName());
            ((BaseViewHolder) holder).setText(R.id.tv_discount, t.get(position).getDiscount() + "折");
        }
    }

    /**
     * Short toast used by the category fetches for the server's "info" text. The goods requests
     * show long toasts inline instead.
     */
    private void showMessage(String toast) {
        Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
    }
}
