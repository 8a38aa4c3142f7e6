/*
 * Shows a pull-to-refresh list of nearby businesses and fills it from one POST that carries the
 * user's id, address and coordinates taken from MyApplication.user. bList is the single list
 * handed to MyAdapter. Every fetch therefore clears it, notifies the adapter, then appends the
 * parsed Business entries and notifies again. A fetch starts each time the host marks the fragment
 * visible, and 500 ms after each pull-down refresh. Tapping a row opens QualityBusinessActivity
 * with that business's id, and tapping a row's photo opens a dialog with the full cover image.
 */
package com.teldaren.integralmall.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.activity.NearBySearchActivity;
import com.teldaren.integralmall.activity.QualityBusinessActivity;
import com.teldaren.integralmall.adapter.BaseAdapter;
import com.teldaren.integralmall.adapter.BaseViewHolder;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.dialog.CheckImageDialog;
import com.teldaren.integralmall.entity.Business;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearByFragment extends Fragment {
    /**
     * Starts false. Glide requests are paused or resumed in setUserVisibleHint only while this is
     * true.
     */
    private boolean isVisible = false;

    private SwipeRefreshLayout refresh_layout;
    private SwipeMenuRecyclerView recycler_view;
    private Activity mContext;
    private SystemBarTintManager tintManager;

    /**
     * Passed to MyAdapter in initView, so the adapter draws from this list. Any add or clear here
     * must be followed by a notify call before the RecyclerView lays out again.
     */
    List<Business> bList = new ArrayList<>();
    /**
     * Set back to 1 on every reload. The request body built in initNearByPost does not include it.
     */
    private int page = 1;

    /**
     * Assigned in initView, so it stays null until onCreateView has run.
     */
    private MyAdapter myAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_near_by, container, false);

        initView(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) { // 进入显示
            Log.e("NearByFragment", "显示界面");
            if (isVisible) { // Glide 允许设置
                Log.e("NearByFragment", "Glide is true ");
                Glide.with(this).resumeRequests();
            }

            bList.clear();
            myAdapter.notifyDataSetChanged();
            page = 1;

            initNearByPost();

        } else { // 进入暂停
            Log.e("NearByFragment", "进入暂停");
            if (isVisible) { // Glide 暂停以保持流畅
                Log.e("NearByFragment", "Glide is false ");
                Glide.with(this).pauseRequests();
            }
        }
    }



    /**
     * Sends one form field, jsonString, whose value is an object literal built by concatenation:
     * uid and address in quotes, lng and lat as bare numbers, for example
     * {uid:"7",address:"X",lng:120.1,lat:30.2}. The reply must be an object with a status string.
     * Only "200" counts as success, and then data.busList is parsed and appended to bList. Both
     * callbacks return at once when the fragment has no activity, since they touch views and show
     * toasts.
     */
    public void initNearByPost() {
        // 查询
        String address = MyApplication.user.getAddStr();
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/business/nearby")
                .addParams("jsonString", "{uid:\"" + MyApplication.user.getUserId()
                        + "\",address:\"" + address
                        + "\",lng:" + MyApplication.user.getLongtitude()
                        + ",lat:" + MyApplication.user.getLatitude() + "}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (getActivity() == null) return;
                        // A transport failure stops the refresh indicator and shows this toast. The
                        // list is left as it was.
                        refresh_layout.setRefreshing(false);
                        showMessage("服务器繁忙");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getActivity() == null) return;
                        Log.e("TAG", "收到: "+response);
                        JSONObject object;
                        try {
                            object = new JSONObject(response);
                            // Fallback toast text for a non-200 reply that has no info field.
                            String info = "error";
                            if (object.has("info")) {
                                info = object.getString("info");
                            }
                            // getString throws JSONException when status is absent, so such a
                            // reply lands in the catch below with no toast and no list change.
                            String status = object.getString("status");

                            if (status.equals("200")) {
                                JSONObject data = object.getJSONObject("data");
                                // getJSONObject and getJSONArray throw when data or busList is
                                // absent, so a 200 reply without them is handled like a parse
                                // error.
                                JSONArray integralgoodlist = data.getJSONArray("busList");

                                // Each field is copied only when its key exists; an absent key
                                // leaves that Business property as the constructor set it. A typed
                                // getter (getInt, getDouble) throws on a value it cannot convert,
                                // which ends the loop. Entries already added stay in bList, but
                                // the notify below is skipped.
                                for (int i = 0; i < integralgoodlist.length(); i++) {
                                    Business business = new Business();
                                    if (integralgoodlist.getJSONObject(i).has("name")) {
                                        String name = integralgoodlist.getJSONObject(i).getString("name");
                                        business.setName(name);
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("province")) {
                                        String province = integralgoodlist.getJSONObject(i).getString("province");
                                        business.setProvince(province);
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("city")) {
                                        String city = integralgoodlist.getJSONObject(i).getString("city");
                                        business.setCity(city);
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("area")) {
                                        String area = integralgoodlist.getJSONObject(i).getString("area");
                                        business.setArea(area);
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("address")) {
                                        String address = integralgoodlist.getJSONObject(i).getString("address");
                                        business.setAddress(address);
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("sub_type_name")) {
                                        String sub_type_name = integralgoodlist.getJSONObject(i).getString("sub_type_name");
                                        business.setSub_type_name(sub_type_name);
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("star_level")) {
                                        int star_level = integralgoodlist.getJSONObject(i).getInt("star_level");
                                        business.setStar_level(star_level);
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("rebate")) {
                                        String rebate = integralgoodlist.getJSONObject(i).getString("rebate");
                                        business.setRebate(rebate);
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("cover")) {
                                        String cover = integralgoodlist.getJSONObject(i).getString("cover");
                                        business.setCover(cover);
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("business_id")) {
                                        int business_id = integralgoodlist.getJSONObject(i).getInt("business_id");
                                        business.setBusiness_id(business_id);
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("per_capita")) {
                                        int per_capita = integralgoodlist.getJSONObject(i).getInt("per_capita");
                                        business.setPer_capita(per_capita);
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("location")) {
                                        // Kept as a double. MyAdapter shows it with the 米 suffix
                                        // below 1000 and divided by 1000 with the 千米 suffix from
                                        // 1000 up.
                                        double location = integralgoodlist.getJSONObject(i).getDouble("location");
                                        business.setLocation(location);
                                    }
                                    bList.add(business);
                                }
                                // The adapter is notified only on this 200 path. Non-200 replies
                                // stop the refresh indicator too; parse errors leave it unchanged.
                                myAdapter.notifyDataSetChanged();
                                refresh_layout.setRefreshing(false);
                                recycler_view.loadMoreFinish(false, true);
                            } else {
                                refresh_layout.setRefreshing(false);
                                // info holds the server's text, or the "error" fallback when the
                                // reply had none.
                                showMessage(info);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Wires the search icon, the refresh layout and the recycler view. The adapter is built last
     * and receives bList, which is what lets the later notify calls show newly parsed data.
     * Listeners set here read refresh_layout and recycler_view, so those fields are assigned
     * first.
     */
    private void initView(View view) {
        view.findViewById(R.id.iv_nearbyfrag_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessage("搜索");
                // The toast is shown first, then the search screen is started on top of the host
                // activity.
                startActivity(new Intent(getActivity(), NearBySearchActivity.class));
            }
        });

        refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        recycler_view = (SwipeMenuRecyclerView) view.findViewById(R.id.recycler_view);

//设置刷新时动画的颜色，可以设置4个
        refresh_layout.setOnRefreshListener(mRefreshListener);
        refresh_layout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_green_light);
        // A vertical LinearLayoutManager makes the list a single column. The divider decoration
        // takes its colour from the ashes resource.
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_view.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(getActivity(), R.color.ashes)));
//监听RecyclerView的Item点击
        recycler_view.setSwipeItemClickListener(mItemClickListener);
        myAdapter = new MyAdapter(getActivity(), bList, R.layout.listview_item_mall);
        recycler_view.setAdapter(myAdapter);
    }

    /**
     * This path and the visible branch of setUserVisibleHint reset bList, notify and reset page
     * the same way before calling initNearByPost. Keep the two in step if either changes.
     */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The reload runs 500 ms later on the main thread through the RecyclerView's handler.
            // The spinner stays up until the reply or the failure stops it.
            recycler_view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 刷新，一般是给Header填充数据或者其它操作，这些执行完毕就将SwipyRefreshlayout的刷新圈隐藏即可。
                    bList.clear();
                    myAdapter.notifyDataSetChanged();
                    page = 1;

                    initNearByPost();
                }
            }, 500);
        }
    };

    /**
     * After 500 ms it only finishes the load-more state with the same call the 200 path uses; no
     * further data is requested.
     */
    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            recycler_view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 没有更多了就不需要再加载更多了。
                    recycler_view.loadMoreFinish(false, true);
                }
            }, 500);
        }
    };

    /**
     * RecyclerView的Item的Click事件监听器。
     */
    private SwipeItemClickListener mItemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // position indexes bList directly, since the adapter shows that list and no extra rows
            // are added here. The extra is the int business_id parsed in initNearByPost.
            Intent intent = new Intent(getActivity(), QualityBusinessActivity.class);
            intent.putExtra("businessId", bList.get(position).getBusiness_id());
            startActivity(intent);
        }
    };

    /**
     * Builds the toast from getActivity(), so it relies on the fragment being attached. Both
     * response callbacks check this before calling it.
     */
    private void showMessage(String toast) {
        Toast.makeText(getActivity(), toast, Toast.LENGTH_LONG).show();
    }


    /**
     * Binds one Business to each listview_item_mall row through BaseViewHolder. Each bind sets
     * every field view, including all five star icons, so a reused holder keeps nothing from the
     * item it showed before.
     */
    class MyAdapter extends BaseAdapter<Business> {
        public MyAdapter(Context mContext, List<Business> mDatas, int mLayoutId) {
            super(mContext, mDatas, mLayoutId);
        }

        @Override
        public void convert(Context mContext, RecyclerView.ViewHolder holder, List<Business> t, final int position) {
            ((BaseViewHolder) holder).setImage(getActivity(), R.id.iv_nearbyfrag_lsvitem_photo, t.get(position).getCover(), R.mipmap.nearbyac_photo_place);
            ((BaseViewHolder) holder).setText(R.id.tv_nearbyfrag_lsvitem_name, t.get(position).getName());
            ((BaseViewHolder) holder).setOnClickListener(R.id.iv_nearbyfrag_lsvitem_photo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckImageDialog dialog = new CheckImageDialog(getActivity());
                    // The dialog's URL is the server base with cover appended directly after it,
                    // while the thumbnail above passes cover to setImage unchanged.
                    dialog.setImageUrl("http://203.0.113.10:8080/IntegralShop" + t.get(position).getCover());
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(true);
                }
            });
            // Values below 1000 get two decimals and the 米 suffix, so 850 gives "850.00米". From
            // 1000 up they are divided by 1000 and given the 千米 suffix, so 1500 gives "1.50千米". A
            // new DecimalFormat is built on every bind.
            if (t.get(position).getLocation() < 1000.00) {
                ((BaseViewHolder) holder).setText(R.id.tv_nearbyfrag_lsvitem_location, new DecimalFormat("0.00").format(t.get(position).getLocation()) + "米");
            } else if (t.get(position).getLocation() >= 1000.00) {
                ((BaseViewHolder) holder).setText(R.id.tv_nearbyfrag_lsvitem_location, new DecimalFormat("0.00").format(t.get(position).getLocation() / 1000) + "千米");
            }
            ((BaseViewHolder) holder).setText(R.id.tv_nearbyfrag_lsvitem_twocategrayname, t.get(position).getSub_type_name());
            ((BaseViewHolder) holder).setText(R.id.tv_nearbyfrag_lsvitem_price, t.get(position).getRebate());
            ((BaseViewHolder) holder).setText(R.id.tv_nearbyfrag_lsvitem_address, t.get(position).getAddress());
            // 按星级显示星星
            int Star = t.get(position).getStar_level();
            // The first branch that matches wins. Levels above 5 show all five stars, and 0 or any
            // negative level hides all five. A level of 3 leaves stars one to three visible and
            // sets four and five to GONE.
            if (Star >= 5) {
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_one, View.VISIBLE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_two, View.VISIBLE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_three, View.VISIBLE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_four, View.VISIBLE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_five, View.VISIBLE);
            } else if (Star >= 4) {
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_one, View.VISIBLE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_two, View.VISIBLE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_three, View.VISIBLE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_four, View.VISIBLE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_five, View.GONE);
            } else if (Star >= 3) {
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_one, View.VISIBLE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_two, View.VISIBLE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_three, View.VISIBLE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_four, View.GONE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_five, View.GONE);
            } else if (Star >= 2) {
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_one, View.VISIBLE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_two, View.VISIBLE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_three, View.GONE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_four, View.GONE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_five, View.GONE);
            } else if (Star >= 1) {
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_one, View.VISIBLE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_two, View.GONE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_three, View.GONE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_four, View.GONE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_five, View.GONE);
            } else {
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_one, View.GONE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_two, View.GONE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_three, View.GONE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_four, View.GONE);
                ((BaseViewHolder) holder).isVisibility(R.id.iv_nearbyfrag_lsvitem_five, View.GONE);
            }
        }
    }
}
