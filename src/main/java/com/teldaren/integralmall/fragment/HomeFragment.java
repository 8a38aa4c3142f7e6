/*
 * Builds the home screen of a points shop. It loads business categories and a home feed of
 * recommended points goods, featured merchants and an optional promo video from the server, and
 * fills three lists that adapters already hold. onCreateView starts both requests and then calls
 * initView, which creates those lists. Each response callback clears and refills the lists in
 * place, so the adapters keep the same instances, and then notifies the adapters. Picking a city
 * in the bottom address dialog reloads the goods and merchants for that city. Pull-to-refresh
 * reruns the home request, which also checks the server version for a forced update. Scrolling
 * fades the header bar in and pauses the video once the banner has scrolled away.
 */
package com.teldaren.integralmall.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import chihane.jdaddressselector.AddressSelector;
import chihane.jdaddressselector.BottomDialog;
import chihane.jdaddressselector.OnAddressSelectedListener;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import com.allenliu.versionchecklib.core.AllenChecker;
import com.allenliu.versionchecklib.core.VersionParams;
import com.bumptech.glide.Glide;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.activity.AllCateGrayListActivity;
import com.teldaren.integralmall.activity.BusinessListActivity;
import com.teldaren.integralmall.activity.CustomVersionDialogActivity;
import com.teldaren.integralmall.activity.GoodDetailActivity;
import com.teldaren.integralmall.activity.HomeActivity;
import com.teldaren.integralmall.activity.QualityBusinessActivity;
import com.teldaren.integralmall.activity.SearchActivity;
import com.teldaren.integralmall.adapter.HomeFragBusinessTypelItemAdapter;
import com.teldaren.integralmall.adapter.QualityMerchantsListViewAdapter;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.dialog.UpdateService;
import com.teldaren.integralmall.entity.Business;
import com.teldaren.integralmall.entity.BusinessType;
import com.teldaren.integralmall.entity.IntegralGood;
import com.teldaren.integralmall.gradationscroll.GradationScrollView;
import com.teldaren.integralmall.jdaddress.SecondListAddressProvider;
import com.teldaren.integralmall.recyclerview.BestIntegralGoodAdapter;
import com.teldaren.integralmall.utils.PreferenceUtils;
import com.teldaren.integralmall.view.MyGridView;
import com.teldaren.integralmall.view.MyListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener, OnAddressSelectedListener{

    private static final String TAG = "HomeFragment";

    private TextView tv_city;
    private LinearLayout layout_citychoice;
    private LinearLayout layout_actionbar;
    private LinearLayout layout_search;
    private TextView tv_edithint;
    private ImageView iv_banner;
    private GradationScrollView sv;
    private MyGridView gvBusinessType;
    private BottomDialog dialog;
    private BottomDialog dialog1;
    private SwipeRefreshLayout refreshLayout;
    private SystemBarTintManager tintManager;
    /**
     * Category list that the grid adapter wraps; grid clicks index into it by position, so it must
     * stay in the same order as the adapter shows it.
     */
    List<BusinessType> businessTypes;
    private HomeFragBusinessTypelItemAdapter adapter;
    /**
     * Featured merchants; the same instance is passed to commAdapter, so refills must mutate it
     * rather than assign a new list.
     */
    List<Business> businesses;
    MyListView listView;
    QualityMerchantsListViewAdapter commAdapter;

    /**
     * Fade distance in pixels, equal to half the banner height; it stays 0 until the banner's
     * first layout pass sets it.
     */
    private int height;
    private RecyclerView mRecyclerView;
    /**
     * Recommended goods shared with mAdapter; the horizontal RecyclerView and its click handler
     * both read it by position.
     */
    List<IntegralGood> integralGoods;
    private BestIntegralGoodAdapter mAdapter;

    private StandardGSYVideoPlayer sgv_player;
    /**
     * Lets the player react to device rotation; it is created in initView and its listener is
     * released in onDestroy.
     */
    private OrientationUtils orientationUtils;

    public static HomeFragment HomeFragment_2;

    /**
     * Frame retriever for the promo video; the worker thread creates it and the handler releases
     * it after the thumbnail is set.
     */
    private MediaMetadataRetriever mmr;
    /**
     * True only between onResume and onPause/onStop/onDestroy; it stops setUserVisibleHint from
     * touching Glide while the fragment is not resumed.
     */
    private boolean isVisible=false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * handleMessage runs there and can create views; the frame-extraction thread only posts the
     * bitmap to it.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            // obj stays null when extraction threw, and the thumbnail is then an ImageView with no
            // bitmap.
            Bitmap bitmap= (Bitmap) msg.obj;
            //初始化ImageView控件
            if (getActivity()!=null) {
                ImageView thumbImg=new ImageView(getActivity());
                thumbImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumbImg.setImageBitmap(bitmap);
                sgv_player.setThumbImageView(thumbImg);
            }
            // The retriever is released on every message, whether or not a thumbnail was set,
            // because the worker thread always sends exactly one message.
            try {
                mmr.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_home,container,false);
        getCategrayByPost();
        initPost();
        initView(view);
        initListener();
        return view;
    }

    private boolean isPlay;
    /**
     * Called by a paging container when this page becomes shown or hidden. Glide loading for this
     * fragment is paused while hidden and resumed when shown, but only while resumed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.e(TAG, "主页显示界面");
            if (isVisible){
                Log.e(TAG, "主页Glide is true " );
                Glide.with(this).resumeRequests();
            }
        }else {
            Log.e(TAG, "主页进入暂停");
            if (isVisible){
                Log.e(TAG, "主页Glide is false " );
                Glide.with(this).pauseRequests();
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e(TAG, "主页onAttach: " );
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "主页onStart: " );
    }
    private boolean isPause;
    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "主页onResume: " );
        isVisible=true;
        sgv_player.onVideoResume();
        refreshLayout.setEnabled(false);
        isPause=false;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "主页onStop: " );
        isVisible=false;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "主页onPause: " );
        isVisible=false;
        sgv_player.onVideoPause();
        isPause=true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isVisible=false;
        Log.e(TAG, "onPause: " );
        GSYVideoPlayer.releaseAllVideos();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Loads the category grid. A reply with status "200" carries data.list, whose entries have
     * optional id, icon and name fields; a missing field leaves the entity's default. Any other
     * status shows info as a toast, and parse errors are only logged.
     */
    private void getCategrayByPost(){
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/business/getBusTypes")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "getOnelevelId.onError: " + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "getOnelevelId.onResponse: " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Falls back to the text "error" when the server sends no info field,
                            // so a failed reply still shows some toast.
                            String info = "error";
                            if (object.has("info")) {
                                info = object.getString("info");
                            }
                            // getString throws when status is absent; the catch below then only
                            // logs it, and the grid keeps its old contents.
                            String status = object.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {

                                JSONArray list = object.getJSONObject("data").getJSONArray("list");
                                // Clearing first keeps repeated loads from stacking duplicate
                                // categories.
                                businessTypes.clear();
                                for (int i = 0; i < list.length(); i++) {
                                    BusinessType businessType = new BusinessType();
                                    if (list.getJSONObject(i).has("id")){
                                        businessType.setId(list.getJSONObject(i).getInt("id"));
                                    }
                                    if (list.getJSONObject(i).has("icon")){
                                        businessType.setIcon(list.getJSONObject(i).getString("icon"));
                                    }
                                    if (list.getJSONObject(i).has("name")){
                                        businessType.setName(list.getJSONObject(i).getString("name"));
                                    }
                                    businessTypes.add(businessType);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                showMessage(info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Loads the home feed with the user's stored city and coordinates. The jsonString is built by
     * hand with page 1 and rows 30, the city quoted and lng/lat left as bare numbers. For example,
     * city "X", lng 113.2 and lat 23.1 give {page:1,rows:30,city:"X",lng:113.2,lat:23.1}.
     * MyApplication.user must be set before this runs. Pull-to-refresh calls this method too.
     */
    private void initPost(){
        Log.d(TAG, "initPost: page:1,rows:10,city:\"" + MyApplication.user.getAddStr() + "\"");

        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/main/home")
                .addParams("jsonString","{page:1,rows:30,city:\"" + MyApplication.user.getAddStr() + "\",lng:"+MyApplication.user.getLongtitude()+",lat:"+MyApplication.user.getLatitude()+"}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError: "+e);
                        // A failed request must stop the refresh spinner; otherwise it would keep
                        // spinning after a pull-to-refresh.
                        if (refreshLayout.isRefreshing()){
                            refreshLayout.setRefreshing(false);
                        }
                        showMessage("服务器繁忙");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse: "+response);
                        try {
                            JSONObject object=new JSONObject(response);
                            String info="error";
                            if (object.has("info")){
                                info=object.getString("info");
                            }
                            String status=object.getString("status");
                            Log.e(TAG, "response=" + response);
                            if (status.equals("200")){
                                // A "200" reply is expected to carry data.favorIntegralShops and
                                // data.favorBusinessList. If either is missing, a JSONException
                                // ends parsing at that point.
                                JSONObject data=object.getJSONObject("data");
                                JSONArray integralgoodlist=data.getJSONArray("favorIntegralShops");
                                // Cleared in place because mAdapter holds this same list.
                                integralGoods.clear();
                                for (int i=0;i<integralgoodlist.length();i++){
                                    IntegralGood good=new IntegralGood();
                                    if (integralgoodlist.getJSONObject(i).has("img")){
                                        good.setGoodImgUrl(integralgoodlist.getJSONObject(i).getString("img"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("is_id")){
                                        good.setIs_id(integralgoodlist.getJSONObject(i).getInt("is_id"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("name")){
                                        good.setName(integralgoodlist.getJSONObject(i).getString("name"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("integral")){
                                        good.setIntegral(integralgoodlist.getJSONObject(i).getInt("integral"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("remark")){
                                        good.setRemark(integralgoodlist.getJSONObject(i).getString("remark"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("type")){
                                        good.setType(integralgoodlist.getJSONObject(i).getInt("type"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("price")){
                                        good.setPrice(integralgoodlist.getJSONObject(i).getDouble("price"));
                                    }

                                    // Every entry is added even when all its optional fields are
                                    // missing, so such a good shows with default values.
                                    integralGoods.add(good);
                                }
                                mAdapter.notifyDataSetChanged();

                                // Merchants are parsed only after the goods adapter has been
                                // notified, so the goods row updates even if this array then fails
                                // to parse.
                                JSONArray favorBusinessList=data.getJSONArray("favorBusinessList");
                                businesses.clear();
                                for (int i=0;i<favorBusinessList.length();i++){
                                    Business business=new Business();
                                    if (favorBusinessList.getJSONObject(i).has("rebate")){
                                        business.setRebate(favorBusinessList.getJSONObject(i).getString("rebate"));
                                    }
                                    if (favorBusinessList.getJSONObject(i).has("cover")){
                                        business.setCover(favorBusinessList.getJSONObject(i).getString("cover"));
                                    }
                                    if (favorBusinessList.getJSONObject(i).has("business_id")){
                                        business.setBusiness_id(favorBusinessList.getJSONObject(i).getInt("business_id"));
                                    }
                                    if (favorBusinessList.getJSONObject(i).has("name")){
                                        business.setName(favorBusinessList.getJSONObject(i).getString("name"));
                                    }
                                    if (favorBusinessList.getJSONObject(i).has("per_capita")){
                                        business.setPer_capita(favorBusinessList.getJSONObject(i).getDouble("per_capita"));
                                    }
                                    if (favorBusinessList.getJSONObject(i).has("address")){
                                        business.setAddress(favorBusinessList.getJSONObject(i).getString("address"));
                                    }
                                    if (favorBusinessList.getJSONObject(i).has("sub_type_name")){
                                        business.setSub_type_name(favorBusinessList.getJSONObject(i).getString("sub_type_name"));
                                    }
                                    if (favorBusinessList.getJSONObject(i).has("area")){
                                        business.setArea(favorBusinessList.getJSONObject(i).getString("area"));
                                    }

                                    businesses.add(business);
                                }
                                Log.d("TAG", "goods: "+integralGoods.toString());
                                commAdapter.notifyDataSetChanged();
                                // The spinner stops only after both lists have been refilled, so a
                                // parse error above leaves it spinning.
                                if (refreshLayout.isRefreshing()){
                                    refreshLayout.setRefreshing(false);
                                }

                                // The video is set up only when data.url exists and is not the
                                // literal text "NULL"; url is a path relative to the server base.
                                if (data.has("url")&&!data.getString("url").equals("NULL")) {
                                    Log.d(TAG, "url: http://203.0.113.10:8080/IntegralShop" + data.getString("url") );
                                    sgv_player.setUp("http://203.0.113.10:8080/IntegralShop" + data.getString("url"), false, null, "宣传视频");
                                    // Frame extraction reads from the network, so it runs off the
                                    // UI thread and hands its result back through handler.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The message is obtained before the try, so it is
                                            // sent even when extraction fails and the handler
                                            // still releases the retriever.
                                            Message msg=handler.obtainMessage();
                                            //提取帧图片
                                            try {
                                                // A new retriever per response, stored in the field
                                                // so the handler can release it later.
                                                mmr = new MediaMetadataRetriever();
                                                if (mmr != null) {
                                                    // An empty header map is passed for the network
                                                    // source; a source that cannot be opened throws a
                                                    // RuntimeException, which the catch below logs.
                                                    mmr.setDataSource("http://203.0.113.10:8080/IntegralShop" + data.getString("url"), new HashMap<String, String>());
                                                    // 取第1秒附近的帧作为封面
                                                    Bitmap bitmap = mmr.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST);
                                                    msg.obj=bitmap;
                                                }
                                            } catch (JSONException | RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                            handler.sendMessage(msg);
                                        }
                                    }).start();
                                }
                                // The version check runs after every successful home load,
                                // including each pull-to-refresh.
                                version();
                            }else {
                                // A non-200 reply also stops the spinner before showing the
                                // server's info text.
                                if (refreshLayout.isRefreshing()){
                                    refreshLayout.setRefreshing(false);
                                }
                                showMessage(info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reloads goods and merchants for a city picked in the address dialog, using the same
     * endpoint. The body holds only page 1, rows 10 and the city, with no coordinates; for
     * example, "A,B" gives {page:1,rows:10,city:"A,B"}. Unlike initPost, it does not touch the
     * video, the refresh spinner or the version check.
     */
    private void selectCityInfo(String address){
        Log.d(TAG, "address: "+address);
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/main/home")
                .addParams("jsonString","{page:1,rows:10,city:\"" +address+ "\"}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError: "+e);
                        showMessage("服务器繁忙");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse: "+response);
                        try {
                            JSONObject object=new JSONObject(response);
                            String info="error";
                            if (object.has("info")){
                                info=object.getString("info");
                            }
                            String status=object.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")){
                                JSONObject data=object.getJSONObject("data");
                                // Only img, is_id, name, integral and remark are read here, so
                                // goods loaded this way keep default type and price.
                                JSONArray integralgoodlist=data.getJSONArray("favorIntegralShops");
                                integralGoods.clear();
                                for (int i=0;i<integralgoodlist.length();i++){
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
                                    if (integralgoodlist.getJSONObject(i).has("integral")) {
                                        good.setIntegral(integralgoodlist.getJSONObject(i).getInt("integral"));
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("remark")) {
                                        good.setRemark(integralgoodlist.getJSONObject(i).getString("remark"));
                                    }

                                    integralGoods.add(good);
                                }
                                mAdapter.notifyDataSetChanged();

                                JSONArray favorBusinessList=data.getJSONArray("favorBusinessList");
                                businesses.clear();
                                // Merchants loaded here skip rebate, so it keeps the entity's
                                // default value.
                                for (int i=0;i<favorBusinessList.length();i++){
                                    Business business=new Business();
                                    if (favorBusinessList.getJSONObject(i).has("cover")) {
                                        business.setCover(favorBusinessList.getJSONObject(i).getString("cover"));
                                    }
                                    if (favorBusinessList.getJSONObject(i).has("business_id")) {
                                        business.setBusiness_id(favorBusinessList.getJSONObject(i).getInt("business_id"));
                                    }
                                    if (favorBusinessList.getJSONObject(i).has("name")) {
                                        business.setName(favorBusinessList.getJSONObject(i).getString("name"));
                                    }
                                    if (favorBusinessList.getJSONObject(i).has("per_capita")) {
                                        business.setPer_capita(favorBusinessList.getJSONObject(i).getDouble("per_capita"));
                                    }
                                    if (favorBusinessList.getJSONObject(i).has("address")) {
                                        business.setAddress(favorBusinessList.getJSONObject(i).getString("address"));
                                    }
                                    if (favorBusinessList.getJSONObject(i).has("sub_type_name")) {
                                        business.setSub_type_name(favorBusinessList.getJSONObject(i).getString("sub_type_name"));
                                    }
                                    if (favorBusinessList.getJSONObject(i).has("area")) {
                                        business.setArea(favorBusinessList.getJSONObject(i).getString("area"));
                                    }
                                    businesses.add(business);
                                }
                                Log.d(TAG, "goods: "+integralGoods.toString());
                                // Both adapters are notified only after their own lists are fully
                                // rebuilt.
                                commAdapter.notifyDataSetChanged();
                            }else {
                                showMessage(info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Wires the click targets and defers the scroll setup until the banner has been laid out.
     */
    private void initListener(){
        tv_city.setOnClickListener(this);
        layout_citychoice.setOnClickListener(this);
        layout_search.setOnClickListener(this);
        ViewTreeObserver vto = iv_banner.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Detaches from the observer so the setup below runs on the first layout pass.
                layout_actionbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Half of the banner's laid-out height becomes the fade range; a 400 px banner
                // gives height 200. The scroll listener is installed only afterwards, so it never
                // sees height 0 from before layout.
                height = (int) (0.5 * iv_banner.getHeight());
                sv.setScrollViewListener(new HomeScrollViewListener());
            }
        });
    }

    /**
     * Finds and configures every view, creates the three backing lists with their adapters and
     * click handlers, and builds the address dialog.
     */
    private void initView(View view) {
        sgv_player= (StandardGSYVideoPlayer) view.findViewById(R.id.sgv_player);
        // The player shows no title or back button, accepts touch gestures, locks fullscreen to
        // landscape and skips the fullscreen animation.
        sgv_player.setHideKey(false);
        sgv_player.getTitleTextView().setVisibility(View.GONE);
        sgv_player.getBackButton().setVisibility(View.GONE);
        sgv_player.setIsTouchWiget(true);
        orientationUtils = new OrientationUtils(getActivity(), sgv_player);
        orientationUtils.setEnable(true);
        sgv_player.setLockLand(true);
        sgv_player.setShowFullAnimation(false);

        layout_citychoice= (LinearLayout) view.findViewById(R.id.layout_homefrag_cityswitch);

        refreshLayout= (SwipeRefreshLayout) view.findViewById(R.id.swipe_card);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
        // Refreshing reruns the home request; its callbacks are the only place the spinner is
        // stopped.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initPost();
            }
        });

        // Created here, after getCategrayByPost has started, so its callback must not run before
        // this line.
        businessTypes=new ArrayList<>();
        gvBusinessType= (MyGridView) view.findViewById(R.id.gv_homefrag);
        adapter=new HomeFragBusinessTypelItemAdapter(getActivity(),businessTypes,gvBusinessType);
        gvBusinessType.setAdapter(adapter);
        gvBusinessType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // An entry named "全部分类" opens the all-categories screen. Every other entry opens
                // that type's business list, and both pass the entry's id as "typeid".
                if (businessTypes.get(position).getName().equals("全部分类")){
                    intent=new Intent(getActivity(), AllCateGrayListActivity.class);
                    intent.putExtra("typeid", businessTypes.get(position).getId());
                }else {
                    intent=new Intent(getActivity(),BusinessListActivity.class);
                    intent.putExtra("typeid", businessTypes.get(position).getId());
                }
                startActivity(intent);
            }
        });

        tv_city= (TextView) view.findViewById(R.id.tv_homefrag_city);
        // Shows the city saved in preferences if there is one; otherwise the label keeps its
        // layout text.
        String city= PreferenceUtils.getString("city");
        if (!TextUtils.isEmpty(city)){
            tv_city.setText(city);
        }

        tv_edithint= (TextView) view.findViewById(R.id.tv_homefrag_edithint);
        sv= (GradationScrollView) view.findViewById(R.id.sv_homefrag);
        layout_actionbar= (LinearLayout) view.findViewById(R.id.layout_homefrag_actionbar);
        iv_banner= (ImageView) view.findViewById(R.id.iv_homefrag_banner);
        layout_search= (LinearLayout) view.findViewById(R.id.layout_homefrag_search);
        iv_banner.setFocusable(true);
        iv_banner.setFocusableInTouchMode(true);
        iv_banner.requestFocus();

        listView= (MyListView) view.findViewById(R.id.lsv_homefrag);
        businesses=new ArrayList<>();
        commAdapter=new QualityMerchantsListViewAdapter(getActivity(),businesses,listView);
        listView.setAdapter(commAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(),QualityBusinessActivity.class);
                // Passes business_id as "businessId"; a merchant whose reply lacked that field
                // sends the entity's default id.
                intent.putExtra("businessId", businesses.get(position).getBusiness_id());
                Log.d(TAG, "onItemClick: "+businesses.get(position).getBusiness_id());
                startActivity(intent);
            }
        });

        integralGoods=new ArrayList<>();
        mRecyclerView= (RecyclerView) view.findViewById(R.id.id_recyclerview_horizontal);
        // Lays the goods out as one horizontal row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        //设置RecyclerView 布局
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new BestIntegralGoodAdapter(getActivity(), integralGoods);
        //设置Adapter
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickLitener(new BestIntegralGoodAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent=new Intent(getActivity(), GoodDetailActivity.class);
                Log.d(TAG, "onItemClick.integralGoods.get(position).getIs_id(): " + integralGoods.get(position).getIs_id());
                // The good's is_id goes to the detail screen as "isId".
                intent.putExtra("isId", integralGoods.get(position).getIs_id());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        // The selector draws its address levels from SecondListAddressProvider. Both the selector
        // and the dialog report choices to this fragment, so onAddressSelected is the single
        // handler.
        AddressSelector selector=new AddressSelector(getActivity());
        selector.setOnAddressSelectedListener(this);
        selector.setAddressProvider(new SecondListAddressProvider());
        dialog=new BottomDialog(getActivity());
        dialog.setContentView(selector.getView());
        dialog.setOnAddressSelectedListener(this);
    }
    /**
     * Ids of the last chosen province and city, kept as text and empty when that level was not
     * picked.
     */
    private String provinceId="";
    private String cityId="";
    private String countyId="";
    @Override
    public void onAddressSelected(Province province, City city, County county, Street street) {
        provinceId=province==null?"":province.id+"";
        cityId=city==null?"":city.id+"";
        String str=(province==null?"":province.name)+(city==null?"":city.name)+(county==null?"":county.name);
        if (city!=null&&city.name!=null){
            tv_city.setText(city.name);
            // province.name is read without a null check, so a city selection is expected to
            // always come with its province.
            selectCityInfo(province.name+","+city.name);
        }else {
            if (province!=null&&province.name!=null){
                tv_city.setText(province.name);
            }else {
                tv_city.setText("中国");
            }

        }
        dialog.dismiss();
    }
    private void selectLocalArea(){
        dialog1.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_homefrag_cityswitch:
                dialog.show();
                break;
            case R.id.tv_homefrag_city:
                dialog.show();
                break;
            case R.id.layout_homefrag_search:
                Intent intent=new Intent(getActivity(),SearchActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Drives the header from the scroll offset in three bands. At the very top the bar is
     * transparent, refresh is allowed and the video plays. Within the fade range the bar's opacity
     * grows with the offset. Past the range the bar is solid, and refresh and video are off.
     */
    class HomeScrollViewListener implements GradationScrollView.ScrollViewListener{

        @Override
        public void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {
            Log.d(TAG, "onScrollChanged: "+y);
            Log.d(TAG, "onScrollChanged.height: "+height);
            // This is the only place pull-to-refresh is enabled, so a refresh can start only with
            // the page at its top.
            if (y<=0){
                sgv_player.onVideoResume();
                refreshLayout.setEnabled(true);
                ((HomeActivity)getActivity()).setColor(R.color.homefrag_headview_bg);
                tv_city.setTextColor(getActivity().getResources().getColor(R.color.white));
                tv_edithint.setTextColor(getActivity().getResources().getColor(R.color.white));
                layout_actionbar.setBackgroundColor(Color.argb(0 , 144, 151, 166));
                layout_search.setBackground(getActivity().getResources().getDrawable(R.drawable.homefrag_top_btn_bg_shape));
            }else if (y>0&&y<=height){
                // scale falls from 1 to 0 across the fade range, and the bar's alpha is 255 minus
                // 255·scale, capped at 205 by the floor of 50. For example, with height 200, y 50
                // gives scale 0.75 and alpha 191.25, so the bar alpha is 63. y 180 gives alpha
                // 25.5, which is raised to 50, so the bar alpha is 205.
                float scale = 1 - (float) y / height;
                float alpha = (255 * scale);
                if (alpha<50){
                    alpha=50;
                }
                sgv_player.onVideoResume();
                ((HomeActivity)getActivity()).setBackgroudColor((int) (255-alpha), 237, 105, 66);
                tv_edithint.setTextColor(Color.argb((int) (255-alpha) , 204, 204, 204));
                layout_actionbar.setBackgroundColor(Color.argb((int) (255-alpha) , 237, 105, 66));
                layout_search.setBackground(getActivity().getResources().getDrawable(R.drawable.homefrag_top_btn_bg_shape));
            }else {
                // Past the fade range the video is paused and refresh is disabled, so a later
                // scroll back to the top is what restores both.
                sgv_player.onVideoPause();
                refreshLayout.setEnabled(false);
                layout_actionbar.setBackgroundColor(getActivity().getResources().getColor(R.color.headview_bg));
                layout_search.setBackground(getActivity().getResources().getDrawable(R.drawable.homefrag_top_btn_bg_while_shape));
                tv_city.setTextColor(getActivity().getResources().getColor(R.color.white));
                tv_edithint.setTextColor(getActivity().getResources().getColor(R.color.gray_ccc));
                ((HomeActivity)getActivity()).setColor(R.color.headview_bg);
            }
        }
    }

    @TargetApi(19)
    private void initWindow(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 透明状态栏
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            tintManager = new SystemBarTintManager(getActivity());
            tintManager.setStatusBarTintColor(getActivity().getResources().getColor(color));
            tintManager.setStatusBarTintEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 设置状态栏颜色
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Responses can arrive after the fragment has detached; the toast is skipped then, because it
     * needs an activity context.
     */
    private void showMessage(String toast) {
        if (getActivity()!=null) {
            Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
        }
    }

    private int  getDataAdd(String msg){
        int count=0;
        if((msg.length()%2)!=0){
            return getDataAdd(msg.substring(0,msg.length()-1));
        }
        for(int i=0; i<msg.length(); i=i+2){
            Log.d(TAG, "getDataAdd.msg.substring(0,i+2): "+msg.substring(i,i+2));
            Log.d(TAG, "getDataAdd: i="+i);
            Integer srch=Integer.valueOf(msg.substring(i,i+2),16);
            Log.d(TAG, "getDataAdd: srch.intValue()="+srch.intValue());
            count+=srch.intValue();
            Log.d(TAG, "getDataAdd.count: "+count);
        }
        return count;
    }

    /**
     * Asks the server for the latest version with {"type":1}. If the dotted version in
     * data.version, with its dots removed, is greater than the local one, it starts a forced
     * in-app download of the file at the server path in data.url. An error reply shows the
     * server's info; network failures are ignored.
     */
    public void version(){
        JSONObject object=new JSONObject();
        try {
            object.put("type",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/main/versionsUpgrade")
                .addParams("jsonString",object.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The comparison and the update flow both need the activity, so a reply
                        // that lands after detach is dropped.
                        if (getActivity()==null) return;
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            if (jsonObject.getInt("status")==200){
                                JSONObject object1=jsonObject.getJSONObject("data");
                                String version=object1.getString("version");
                                // Dots are stripped to compare versions as plain integers; for
                                // example, "1.2.3" becomes 123.
                                int serverVersion=Integer.valueOf(version.replace(".",""));
                                if (getVersion()<serverVersion){
                                    VersionParams.Builder builder=new VersionParams.Builder()
                                            .setRequestUrl("http://www.baidu.com")
                                            .setService(UpdateService.class);
                                    // The custom download dialog reads these static flags, so they
                                    // must be set before the version check starts.
                                    CustomVersionDialogActivity.customVersionDialogIndex=2;
                                    CustomVersionDialogActivity.isCustomDownloading=true;
                                    CustomVersionDialogActivity.isForceUpdate=true;
                                    builder.setForceRedownload(true);
                                    builder.setShowNotification(false);
                                    builder.setShowDownloadingDialog(true);
                                    builder.setCustomDownloadActivityClass(CustomVersionDialogActivity.class);
                                    // This later call overrides the earlier
                                    // setForceRedownload(true), so the builder ends with false.
                                    builder.setForceRedownload(false);
                                    builder.setOnlyDownload(true)
                                            .setDownloadUrl("http://203.0.113.10:8080/IntegralShop"+object1.getString("url"))
                                            .setTitle("检测到新版本")
                                            .setUpdateMsg("aaaaaaaaaaaa");
                                    builder.setShowNotification(false);
                                    builder.setShowDownloadingDialog(true);
                                    AllenChecker.startVersionCheck(getActivity(),builder.build());
                                }
                            }else {
                                showMessage(jsonObject.getString("info"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Reads the installed versionName and turns it into an integer the same way as the server
     * value; for example, "2.0.1" gives 201.
     */
    private int getVersion() throws PackageManager.NameNotFoundException {
        PackageManager packageManager= getActivity().getPackageManager();
        //getPackageName()包名
        PackageInfo packInfo= packageManager.getPackageInfo(getActivity().getPackageName(),0);
        return Integer.valueOf(packInfo.versionName.replace(".",""));
    }

}
