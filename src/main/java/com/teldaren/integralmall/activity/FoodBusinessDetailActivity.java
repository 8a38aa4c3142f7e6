/*
 * Shows one merchant's detail page. The business id comes from the launching intent, and on every
 * resume it is posted with the current user id to fetch the merchant record, its set-meal packages
 * and its first comments. These are parsed into shared lists that back two list adapters, then
 * painted onto the views by initData. Scrolling the comment list to its end pages in more
 * comments, guarded by an isLoading flag that a delayed handler message clears a second after each
 * request ends. Clicks open map navigation, dial the shown phone number, add a collection, open
 * the comment or pay screens, or raise a popup that shares through WeChat or QQ.
 */
package com.teldaren.integralmall.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teldaren.integralmall.view.CustomPopWindow;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.adapter.BusinessCommentAdapter;
import com.teldaren.integralmall.adapter.FoodPackageListViewAdapter;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.Business;
import com.teldaren.integralmall.entity.Comment;
import com.teldaren.integralmall.entity.FoodPackage;
import com.teldaren.integralmall.utils.PackageManagerUtil;
import com.teldaren.integralmall.view.MyListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared between the click listeners and the asynchronous HTTP
 * callbacks. The lists and adapters must be created in initView before any callback can write into
 * them.
 */
public class FoodBusinessDetailActivity extends BaseActivity  {

    /**
     * Adapter over foodPackages; the list is created once in initView and is then only cleared and
     * refilled in place, so the adapter always sees the same instance.
     */
    FoodPackageListViewAdapter foodPackageListViewAdapter;
    List<FoodPackage> foodPackages;
    /**
     * Message code the handler reacts to by clearing isLoading; getMoreCommInfoPost posts it with
     * a one second delay after each page request finishes.
     */
    private static final int DELAYLOADINGNEWDATA =101 ;
    /**
     * Shared with commAdapter: initPost replaces its contents with the first page of comments, and
     * getMoreCommInfoPost appends later pages to the end.
     */
    List<Comment> comments;
    BusinessCommentAdapter commAdapter;
    MyListView listView ;
    /**
     * Guards comment paging: set true when the comment list is scrolled to its end, reset by
     * initPost, and cleared again by the delayed handler message after a page request.
     */
    private boolean isLoading = false ;
    /**
     * Stays 0 when the intent carries no businessId extra, and onResume then skips the detail
     * request.
     */
    private int businessId ;
    //商家详情
    Business mBusiness  ;
    /**
     * One-based comment page number. It is reset to 1 when the detail response delivers the first
     * comments, raised before each further page request and lowered again when that request fails.
     */
    private int page ;
    private IWXAPI api ;
    private Tencent mTencent ;
    private CustomPopWindow popWindow;
    private static final String TAG = "FoodBusinessDetailActiv";
    private TextView tv_storename ;
    private TextView tv_price ;
    private  TextView tv_address ; //地址
    private TextView tv_phone ; //电话
    private TextView tv_commentNumber ; //评论数量
    private TextView tv_location ; //地址
    private ImageView iv_collection ; 
    private LinearLayout layout_foodbusiness_location ;
    MyListView lsv_foodpackage ;
    private TextView tv_seemore ;
    private View headerView ;


    /**
     * Created during construction on the main thread, so handleMessage runs on the main looper and
     * may touch the same fields as the listeners.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case DELAYLOADINGNEWDATA:
                    isLoading= false;
                    break;
            }
        }
    };
    /**
     * locationY holds the longitude and locationX the latitude; these starting values are used for
     * browser navigation until a detail response supplies lon and lat.
     */
    private String locationY = "113.95103" ;
    private String locationX = "22.551786" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_business_detail);
        initView();
        initIntent(); //获取传递过来的businessId
        initHeaderView();
        regToWx();
        regToQQ();
    }

    /**
     * mTencent is used by qq() for sharing, and by the static result handler in onActivityResult.
     */
    private void regToQQ() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this );
    }

    /**
     * api is used by weiChat(); registerApp hands the same app id to the WeChat client so that
     * later sendReq calls are accepted.
     */
    private void regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        //APP_ID 替换为你的应用从官方网站申请到的合法appId
        api = WXAPIFactory.createWXAPI(this , "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(businessId > 0) initPost();
    }

    //获取Intent传递过来的businessId
    private void initIntent() {
        // getIntExtra falls back to 0 when the extra is absent, which is what the businessId > 0
        // check in onResume depends on.
        Intent intent = getIntent();
        if(intent != null){
            Log.d(TAG, "initIntent.businessId: "+intent.getIntExtra("businessId", 0));
            businessId = intent.getIntExtra("businessId" , 0);
        }
    }

    //从网络加载商家详情
    private void initPost() {
        // The request body is a single jsonString form field, built by string concatenation with
        // the numeric business id and the quoted user id. MyApplication.user must already be set,
        // because getUserId() is called on it here.
        Log.d(TAG, "initPost: businessId:" + businessId + ",status:1,uid:\""+MyApplication.user.getUserId() + "\"");
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/main/getBusinessDetail ")
                .addParams("jsonString" , "{businessId:"+businessId+",status:1,uid:\""+
                        MyApplication.user.getUserId() + "\"}")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d(TAG, "onError: "+e);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d(TAG, "onResponse: "+response);
                JSONObject object = null;
                JSONObject data = null ;
                try {
                    object = new JSONObject(response) ;
                    if (object.has("info"))
                        object.getString("info");
                    String status = object.getString("status");
                    Log.i(TAG, "response=" + response);
                    if (status.equals("200")) {
                        data = object.getJSONObject("data") ;
                        // Each field is copied only when its key is present, so absent keys keep
                        // the Business defaults rather than throwing JSONException.
                        Business business = new Business() ;
                        if(data.has("rebate")){
                            business.setRebate(data.getString("rebate"));
                        }
                        if(data.has("name")){
                            business.setName(data.getString("name"));
                        }
                        if(data.has("tel")){
                            business.setTel(data.getString("tel"));
                        }
                        if(data.has("province")){
                            business.setProvince(data.getString("province"));
                        }
                        if(data.has("isCollect")){
                            business.setIsCollect(data.getInt("isCollect"));
                        }
                        if(data.has("city")){
                            business.setCity(data.getString("city"));
                        }
                        if(data.has("area")){
                            business.setArea(data.getString("area"));
                        }
                        if(data.has("address")){
                            business.setAddress(data.getString("address"));
                        }
                        // The coordinates go into the activity fields and not into the Business
                        // object; only openBrowserToGuide reads them.
                        if(data.has("lon")){
                            locationY = data.getString("lon");
                        }
                        if(data.has("lat")){
                            locationX = data.getString("lat");
                        }
                        if(data.has("sub_type_name")){
                            business.setSub_type_name(data.getString("sub_type_name"));
                        }
                        if(data.has("star_level")){
                            business.setStar_level(data.getInt("star_level"));
                        }
                        // cover is a comma-separated list of image paths, and only the first entry
                        // is shown. It is appended to the server base path and loaded with Glide,
                        // with a placeholder shown until it arrives.
                        if(data.has("cover")){
                            business.setCover(data.getString("cover"));
                            int imgsLength = data.getString("cover").split(",").length ;
                            if(imgsLength >= 1 ){
                                Log.d(TAG, "url: "+data.getString("cover").split(",")[0]);
                                // The length test skips empty or very short first entries. An
                                // empty cover still splits into one element, so the >= 1 check
                                // alone never filters anything. For example, "/img/a.jpg" (10
                                // chars) loads, while "a.jpg" (5 chars) does not.
                                if(data.getString("cover").split(",")[0] != null && data.getString("cover").split(",")[0].length() > 5){
                                    ImageView ivCover = (ImageView) findViewById(R.id.iv_foodbusiness_cover);
                                    Glide.with(FoodBusinessDetailActivity.this)
                                            .load("http://203.0.113.10:8080/IntegralShop"+data.getString("cover").split(",")[0])
                                            .placeholder(R.mipmap.fooddetailac_diagram)
                                            .dontAnimate()
                                            .into(ivCover);
                                }
                            }
                        }
                        if(data.has("business_id")){
                            business.setBusiness_id(data.getInt("business_id"));
                        }
                        if(data.has("per_capita")){
                            business.setPer_capita(data.getInt("per_capita"));
                        }
                        if(data.has("commentCount")){
                            business.setCommentCount(data.getInt("commentCount"));
                        }
                        // mBusiness is swapped in before initData runs. The comment scroll
                        // listener and the collection click read getCommentCount and getIsCollect
                        // from this new object.
                        mBusiness = business ;
                        //商家的套餐
                        if(data.has("shops")){
                            JSONArray shops = data.getJSONArray("shops") ;
                            Log.d(TAG, "shops.length(): "+shops.length());
                            // With an empty array the package list is cleared and the "see more"
                            // text becomes a notice at 14sp instead of a link.
                            if(shops.length() == 0){
                                //shops为空
                                foodPackages.clear();
                                tv_seemore.setText("暂时没有推荐套餐，请期待！！！");
                                tv_seemore.setTextSize(14);
                            } else {
                                //shops不为空
                                foodPackages.clear();

                                // The loop rebuilds every package from scratch. Missing keys stay
                                // at FoodPackage defaults, and the adapter is notified once after
                                // the list is full.
                                for (int i = 0; i < shops.length(); i++) {
                                    FoodPackage foodPackage = new FoodPackage() ;
                                    if(shops.getJSONObject(i).has("bs_id")){
                                        foodPackage.setBs_id(shops.getJSONObject(i).getInt("bs_id"));
                                    }
                                    if(shops.getJSONObject(i).has("name")){
                                        foodPackage.setName(shops.getJSONObject(i).getString("name"));
                                    }
                                    if(shops.getJSONObject(i).has("price")){
                                        foodPackage.setPrice(shops.getJSONObject(i).getDouble("price"));
                                    }
                                    if(shops.getJSONObject(i).has("remark")){
                                        foodPackage.setRemark(shops.getJSONObject(i).getString("remark"));
                                    }
                                    if(shops.getJSONObject(i).has("url")){
                                        foodPackage.setUrl(shops.getJSONObject(i).getString("url"));
                                    }
                                    Log.d(TAG, "foodPackage: "+foodPackage.toString());
                                    foodPackages.add(foodPackage) ;
                                }
                                // Restores the link text and its 18sp size, because an earlier
                                // empty response may have replaced them.
                                tv_seemore.setText("点击查看更多...");
                                tv_seemore.setTextSize(18);
                                foodPackageListViewAdapter.notifyDataSetChanged();
                            }
                        }
                        //评论信息
                        if(data.has("comments")){
                            // This response carries the first page of comments. So the list is
                            // cleared, page goes back to 1 and isLoading is released, and the next
                            // scroll-to-end asks for page 2.
                            JSONArray jsoncomments = data.getJSONArray("comments") ;
                            comments.clear();
                            page = 1 ;
                            isLoading = false ;
                            for (int i = 0; i < jsoncomments.length(); i++) {
                                Comment comment = new Comment() ;
                                if(jsoncomments.getJSONObject(i).has("content")){
                                    comment.setContent(jsoncomments.getJSONObject(i).getString("content"));
                                }
                                if(jsoncomments.getJSONObject(i).has("nick")){
                                    comment.setNick(jsoncomments.getJSONObject(i).getString("nick"));
                                }
                                if(jsoncomments.getJSONObject(i).has("crtime")){
                                    comment.setCrtime(jsoncomments.getJSONObject(i).getString("crtime"));
                                }
                                if(jsoncomments.getJSONObject(i).has("cid")){
                                    comment.setCid(jsoncomments.getJSONObject(i).getInt("cid"));
                                }
                                if(jsoncomments.getJSONObject(i).has("star_level")){
                                    comment.setStar_level(jsoncomments.getJSONObject(i).getInt("star_level"));
                                }
                                if(jsoncomments.getJSONObject(i).has("portrait")){
                                    comment.setPortrait(jsoncomments.getJSONObject(i).getString("portrait"));
                                }
                                comments.add(comment) ;
                            }
                        }
                        // initData paints the text views and notifies commAdapter, which also
                        // shows the comments just added above.
                        initData(mBusiness);
                    } else {
                        // Non-200 status: nothing is cleared, so whatever was shown from an
                        // earlier load stays on screen.
                        toast("服务器繁忙");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //初始化数据
    private void initData(Business business) {
        if(business.getName() != null){
            tv_storename.setText(""+business.getName());
        }
        if(business.getRebate() != null){
            tv_price.setText(""+business.getRebate());
        }
        Log.d(TAG, "business.getIsCollect(): "+business.getIsCollect());
        iv_collection.setImageResource(business.getIsCollect()==0? R.mipmap.gooddetail_collection_unselect : R.mipmap.gooddetail_collection);
        if(business.getAddress() != null){
            if(business.getAddress().length() > 15){
                tv_address.setText(business.getAddress().substring(0,15)+"...");
            } else {
                tv_address.setText(""+business.getAddress());
            }
        }
        if(business.getTel() != null){
            tv_phone.setText(""+business.getTel());
        }
        // The comment count is shown in brackets before the label, e.g. 12 gives "(12)条评论".
        tv_commentNumber.setText("("+business.getCommentCount()+")"+"条评论");
        // A count of zero empties the shared comment list before notifying, so comments left from
        // an earlier load are not shown next to "(0)".
        if(business.getCommentCount() == 0 ){
            comments.clear();
            commAdapter.notifyDataSetChanged();
        } else {
            commAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {

        // Views are looked up through the decor view with the find helper; tv_seemore is the one
        // exception and uses findViewById.
        View decorView = getWindow().getDecorView();
        headerView = findViewById(R.id.headerview) ;

        page = 1 ;
        // A blank Business stands in until the first response. That way the collection, scroll and
        // navigation listeners never dereference a null mBusiness.
        mBusiness = new Business() ;
        tv_address = find(decorView, R.id.tv_businessdetail_address);
        tv_phone  = find(decorView, R.id.tv_businessdetail_phone);
        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("phone");
            }
        });
        tv_commentNumber = find(decorView, R.id.tv_businessdetail_commentnumber);
        tv_location = find(decorView, R.id.tv_businessdetail_location);
        tv_price = find(decorView, R.id.tv_businessdetail_price);
        tv_storename = find(decorView, R.id.tv_businessdetail_storename);
        layout_foodbusiness_location = find(decorView, R.id.layout_foodbusiness_location);
        // Navigation prefers the Gaode map app, then the Baidu map app, and falls back to a web
        // page opened in the browser.
        layout_foodbusiness_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toast("开始导航");
                if(PackageManagerUtil.haveGaodeMap()){
                    openGaodeMapToGuide();
                } else if (PackageManagerUtil.haveBaiduMap()){
                    openBaiduMapToGuide() ;
                } else {
                    openBrowserToGuide() ;
                }
            }
        });
        lsv_foodpackage = find(decorView , R.id.lsv_foodbusinessdetail_realshot);
        foodPackages = new ArrayList<FoodPackage>() ;
        // The adapter is given the list instance itself, which is why the parsing code clears and
        // refills foodPackages rather than assigning a new list.
        foodPackageListViewAdapter = new FoodPackageListViewAdapter(FoodBusinessDetailActivity.this , foodPackages , lsv_foodpackage) ;
        lsv_foodpackage.setAdapter(foodPackageListViewAdapter);
        lsv_foodpackage.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        tv_seemore = (TextView) findViewById(R.id.tv_foodbusiness_seemore);
        // The "see more" link is single-use: it hides itself, then asks for the first 50 packages
        // of this business.
        tv_seemore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_seemore.setVisibility(View.GONE);
                //发送新的请求
                OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/main/getBusinessMoreShops ")
                        .addParams("jsonString" , "{businessId:"+ businessId +",page:1,rows:50}")
                        .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "getBusinessMoreShops.onError: "+e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "getBusinessMoreShops.onResponse: "+response);
                        JSONObject object = null;
                        JSONObject data = null ;
                        try {
                            object = new JSONObject(response) ;
                            if (object.has("info"))
                                object.getString("info");
                            String status = object.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {
                                data = object.getJSONObject("data") ;

                                if(data.has("list")){
                                    JSONArray shops = data.getJSONArray("list") ;
                                    Log.d(TAG, "shops.length(): "+shops.length());

                                    // An empty list leaves the packages from the detail response
                                    // in place. A non-empty one replaces them all, up to 50 rows.
                                    if(shops.length() == 0){
                                        //shops为空
                                    } else {
                                        //shops不为空
                                        foodPackages.clear();

                                        for (int i = 0; i < shops.length(); i++) {
                                            FoodPackage foodPackage = new FoodPackage() ;
                                            if(shops.getJSONObject(i).has("bs_id")){
                                                foodPackage.setBs_id(shops.getJSONObject(i).getInt("bs_id"));
                                            }
                                            if(shops.getJSONObject(i).has("name")){
                                                foodPackage.setName(shops.getJSONObject(i).getString("name"));
                                            }
                                            if(shops.getJSONObject(i).has("price")){
                                                foodPackage.setPrice(shops.getJSONObject(i).getDouble("price"));
                                            }
                                            if(shops.getJSONObject(i).has("remark")){
                                                foodPackage.setRemark(shops.getJSONObject(i).getString("remark"));
                                            }
                                            if(shops.getJSONObject(i).has("url")){
                                                foodPackage.setUrl(shops.getJSONObject(i).getString("url"));
                                            }
                                            Log.d(TAG, "foodPackage: "+foodPackage.toString());
                                            foodPackages.add(foodPackage) ;
                                        }
                                        foodPackageListViewAdapter.notifyDataSetChanged();

                                    }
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
        });
        // The comment list is wired the same way as the package list: one list instance, created
        // here and shared with its adapter.
        listView = find(decorView , R.id.lsv_businessdetail) ;
        comments = new ArrayList<Comment>() ;
        commAdapter = new BusinessCommentAdapter(this , comments ,listView) ;
        listView.setAdapter(commAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Glide image loads are paused while the list is moving and resumed once it
                // settles, so avatars load only when scrolling stops.
                if(scrollState==SCROLL_STATE_IDLE)
                {
                    Glide.with(FoodBusinessDetailActivity.this).resumeRequests();
                }
                else
                {
                    Glide.with(FoodBusinessDetailActivity.this).pauseRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount)
            {
                Log.i(TAG, "onScroll");
                Log.i(TAG, "firstVisibleItem"+firstVisibleItem);
                Log.i(TAG, "visibleItemCount"+visibleItemCount);
                Log.i(TAG, "totalItemCount"+totalItemCount);
                Log.i(TAG, "friends.size()" + comments.size());
                //判断是否滚到最后一行
                if(firstVisibleItem+visibleItemCount == totalItemCount
                        && totalItemCount > 1)
                {
                    Log.i(TAG, "onScroll.滚动到最后一行");

                    if (!isLoading ) {

                        // page is raised and isLoading set before the completeness check. When all
                        // comments are already loaded, no request is sent and isLoading stays
                        // true, so later scrolls do nothing until initPost resets it.
                        page++;
                        isLoading = true;
                        Log.d(TAG, "mBusiness.getCommentCount(): "+mBusiness.getCommentCount());
                        // Paging stops when the loaded count equals the server's commentCount. For
                        // example, with a count of 12 and 10 loaded, page 2 is requested; once 12
                        // are loaded, no request is sent.
                        if(comments.size() == mBusiness.getCommentCount()){
                            Log.d(TAG, "onScroll: 已经加载完毕了");
                        } else if(isLoading ){
                            Log.d(TAG, "onScroll: 继续加载");
                            getMoreCommInfoPost();
                        }
                    }
                }
            }
        });
        // Each tap inflates a fresh share layout and builds a new bottom popup. popWindow is kept
        // in a field so the share listener can dismiss it.
        find(decorView , R.id.iv_businessdetail_share).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                //初始化pop 内容
                View contentView = LayoutInflater.from(FoodBusinessDetailActivity.this).inflate(R.layout.popwindow_fooddetail, null);
                //创建popwindow 对象
                popWindow = new CustomPopWindow.PopupWindowBuilder(FoodBusinessDetailActivity.this)
                        .setView(contentView)
                        .setFocusable(true)
                        .setOutsideTouchable(false) //点击外部不消失
                        .setClippingEnable(true)
                        .enableBackgroundDark(true)
                        .setBgDarkAlpha(0.3f)
                        .setAnimationStyle(R.style.CustomPopWindowStyle)
                        .size(WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT)
                        .create()
                        .showAtLocation(FoodBusinessDetailActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                // Buttons are wired only after the popup is shown, on the same contentView that
                // the popup displays.
                handleLogic(contentView);
            }
        });
        iv_collection = find(decorView , R.id.iv_businessdetail_collection);
        iv_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A collection is only added while isCollect is 0; addCollection sets it to 1 on
                // success, so repeat taps then just show a toast.
                if(mBusiness.getIsCollect() == 0){
                    addCollection();
                } else {
                    toast("您已经收藏过了，不能重复收藏！！！");
                }
            }
        });
        find(decorView , R.id.iv_businessdetail_comment).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The comment screen gets the same business id, and onResume refetches the details
                // when the user comes back.
                Intent intent = new Intent(FoodBusinessDetailActivity.this , CommentActivity.class);
                intent.putExtra("businessId", businessId);
                startActivity(intent);
            }
        });
        find(decorView , R.id.btn_businessdetail_topay).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                toast("立即支付");
                Intent intent = new Intent(FoodBusinessDetailActivity.this, PayingActivity.class);
                Log.d(TAG, "onClick.businessId: "+businessId);
                intent.putExtra("businessId", businessId);
                startActivity(intent);
            }
        });
        find(decorView , R.id.iv_businessdetail_call).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Dials whatever text the phone view shows at that moment. Before the first
                // response this is the layout's initial text.
                call(""+tv_phone.getText().toString());
            }
        });

    }

    // 从网络获取更多评论信息
    private void getMoreCommInfoPost() {
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/main/getBusinessMoreShopComms  ")
                .addParams("jsonString" , "{businessId:"+businessId+",page:"+page+",rows:10}")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed request undoes the page increment, so the next scroll asks for the same
                // page again. isLoading is cleared a second later, which gives a short pause
                // before a retry.
                Log.d(TAG, "getBusinessMoreShopComms.onError: "+e);
                toast("服务器繁忙，请稍候加载");
                page-- ;
                handler.sendEmptyMessageDelayed(DELAYLOADINGNEWDATA,1000);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d(TAG, "getBusinessMoreShopComms.onResponse: "+response);
                JSONObject object = null;
                JSONObject data = null ;
                JSONArray jsoncomments ;
                try {
                    object = new JSONObject(response) ;
                    if (object.has("info"))
                        object.getString("info");
                    String status = object.getString("status");
                    Log.i(TAG, "response=" + response);
                    // On success each entry is appended to comments, including per_capita, which
                    // the detail response's comment parsing does not read.
                    if (status.equals("200")) {
                        data = object.getJSONObject("data") ;
                        if(data.has("list")){
                            jsoncomments = data.getJSONArray("list") ;
                            for (int i = 0; i < jsoncomments.length(); i++) {
                                Comment comment = new Comment() ;
                                if(jsoncomments.getJSONObject(i).has("content")){
                                    comment.setContent(jsoncomments.getJSONObject(i).getString("content"));
                                }
                                if(jsoncomments.getJSONObject(i).has("nick")){
                                    comment.setNick(jsoncomments.getJSONObject(i).getString("nick"));
                                }
                                if(jsoncomments.getJSONObject(i).has("crtime")){
                                    comment.setCrtime(jsoncomments.getJSONObject(i).getString("crtime"));
                                }
                                if(jsoncomments.getJSONObject(i).has("cid")){
                                    comment.setCid(jsoncomments.getJSONObject(i).getInt("cid"));
                                }
                                if(jsoncomments.getJSONObject(i).has("star_level")){
                                    comment.setStar_level(jsoncomments.getJSONObject(i).getInt("star_level"));
                                }
                                if(jsoncomments.getJSONObject(i).has("portrait")){
                                    comment.setPortrait(jsoncomments.getJSONObject(i).getString("portrait"));
                                }
                                if(jsoncomments.getJSONObject(i).has("per_capita")){
                                    comment.setPer_capita(jsoncomments.getJSONObject(i).getDouble("per_capita"));
                                }
                                comments.add(comment) ;
                            }
                            commAdapter.notifyDataSetChanged();
                        }
                    } else {
                        toast("服务器繁忙");
                        // Both a non-200 status and a parse failure step page back, just like
                        // onError, so that page is requested again.
                        page-- ;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    page-- ;
                }
                // Sent after every response, good or bad, so isLoading always clears about one
                // second after the request ends.
                handler.sendEmptyMessageDelayed(DELAYLOADINGNEWDATA,1000);

            }
        });
    }

    /**
     * 打开百度地图
     */
    private void openBaiduMapToGuide() {
        try {
            // Builds an intent: URI aimed at the Baidu map app's driving route. The destination is
            // the merchant address with spaces removed. A URISyntaxException is only printed, so
            // the tap then does nothing more.
            Intent intent = Intent.getIntent("intent://map/direction?origin=我的位置&destination="+(""+mBusiness.getAddress()).replace(" " , "")+"&mode=driving&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            startActivity(intent); //启动调用
            Log.e(TAG, "百度地图客户端已经安装");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开高德地图
     */
    private void openGaodeMapToGuide() {

        try {
            // Uses the Gaode map app's route scheme, with the current location as start and the
            // space-stripped address as destination.
            Intent intent = Intent.getIntent("androidamap://route?sourceApplication=softname&sname=我的位置&dname="+(""+mBusiness.getAddress()).replace(" " , "")+"&dev=0&m=0&t=1");
            startActivity(intent); //启动调用
            Log.e(TAG, "高德地图客户端已经安装");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Browser fallback: the web navigation page gets longitude, latitude and address, in that
     * order, as the destination. Before any response this is "113.95103,22.551786," followed by
     * the address.
     */
    private void openBrowserToGuide(){
        Log.d(TAG, "storeName: "+tv_address.getText().toString().replace(" " , ""));
        String url = "http://uri.amap.com/navigation?to=" +locationY+","+locationX +","+(""+mBusiness.getAddress()).replace(" " , "") +"&mode=car&policy=1&src=mypage&coordinate=gaode&callnative=0";
        Uri uri = Uri.parse(url);
        Intent  intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    }

    /**
     * One listener serves all four share buttons and dispatches on the view id. It dismisses the
     * popup first, so the popup is gone before the share UI or the toast appears.
     */
    private void handleLogic(View contentView) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popWindow != null) {
                    popWindow.dissmiss();
                }

                String showContent = "";
                switch (v.getId()) {
                    case R.id.share_wx:
                        showContent = "分享到微信";
                        // 0 sends to a WeChat chat and 1 to the WeChat timeline, as weiChat's flag
                        // expects.
                        weiChat(0);
                        break;
                    case R.id.share_wx_timeline:
                        showContent = "分享到朋友圈";
                        weiChat(1);
                        break;
                    case R.id.share_qq:
                        showContent = "分享到QQ";
                        // false shares to a QQ chat and true opens the QZone dialog, as qq's flag
                        // expects.
                        qq(false);
                        break;
                    case R.id.share_qzone:
                        showContent = "分享到QQ空间";
                        qq(true);
                        break;

                }
                // The toast shows the label for the button that was tapped.
                Toast.makeText(FoodBusinessDetailActivity.this, showContent, Toast.LENGTH_SHORT).show();
            }
        };

        contentView.findViewById(R.id.share_wx).setOnClickListener(listener);
        contentView.findViewById(R.id.share_wx_timeline).setOnClickListener(listener);
        contentView.findViewById(R.id.share_qq).setOnClickListener(listener);
        contentView.findViewById(R.id.share_qzone).setOnClickListener(listener);

    }

    /**
     * 到QQ分享
     * @param flag false:表示分享到QQ ; true:表示分享到QQ空间
     */
    private void qq(boolean flag) {
        if(mTencent.isSessionValid() && mTencent.getOpenId() ==null){
            toast("您还未安装QQ");
        }
        // The share is of the app type: title, summary and app name come from fixed text, and the
        // summary carries the current user's vid as the referral number.
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_APP);
        //分享的标题
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "创想360");
        //分享的消息摘要
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY,  "欢迎下载创想360,我的推荐号："+MyApplication.user.getVid());
        //分享图片的URL
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://a.app.qq.com/o/simple.jsp?pkgname=com.teldaren.integralmall");
        //应用名称
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME,  "创想360");

        // Extra flag 1 makes the QQ share dialog open QZone sharing directly; without it the share
        // goes to a QQ chat.
        if(flag){
            //分享时自动打开分享到QZone的对话框
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 1);
        }


        // The outcome comes back through onActivityResult, which passes it to a new ShareListener.
        mTencent.shareToQQ(this, params, new ShareListener());
    }

    /**
     * 微信分享
     * @param flag 0 : 表示分享到微信 ; 1:表示分享到朋友圈
     */
    private void weiChat(int flag) {
        // The share is sent only when the WeChat app is installed; otherwise only a toast is
        // shown.
        if(!api.isWXAppInstalled()){
            toast("您还未安装微信");
        } else {
            //网页分享
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.teldaren.integralmall";

            WXMediaMessage msg = new WXMediaMessage(webpage);
            Log.d(TAG, "我的会员号："+MyApplication.user.getVid());
            msg.title = "分享" ;
            msg.description = "欢迎下载创想360,我的推荐号："+MyApplication.user.getVid();

            SendMessageToWX.Req req = new SendMessageToWX.Req();

            // The current time in milliseconds serves as the transaction string that tags this
            // request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;

            // Only flag 0 goes to a chat; every other value goes to the timeline.
            req.scene = flag==0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;//WXSceneTimeline表示发送到朋友圈，WXSceneSession表示发送到聊天界面
            api.sendReq(req);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ share results arrive as activity results. Passing the data to
        // Tencent.handleResultData routes them to ShareListener, which logs or toasts them.
        super.onActivityResult(requestCode, resultCode, data);
        IUiListener myListener = new ShareListener();
        Tencent.handleResultData(data,myListener);
    }

    /**
     * 拨打电话
     * @param phone 电话号码
     */
    private void call(String phone) {


        // ACTION_DIAL only opens the dialer with the number filled in, so the user still confirms
        // the call and no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 添加收藏
     */
    private void addCollection() {
        // Posts the business and user ids to the collect endpoint. Only the add path is reached
        // from this screen, because the click listener calls this only while isCollect is 0.
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/business/addOrDelBusinessCollect")
                .addParams("jsonString" , "{businessId:"+businessId+",uid:\""+
                        MyApplication.user.getUserId() + "\"}")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d(TAG, "transferAccounts.onError: "+e);
                toast("服务器繁忙");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d(TAG, "transferAccounts.onResponse: "+response);
                JSONObject object = null;
                try {
                    object = new JSONObject(response) ;
                    if (object.has("info"))
                        object.getString("info");
                    String status = object.getString("status");
                    Log.i(TAG, "response=" + response);
                    // On success the icon and the local isCollect flag are updated right away,
                    // without waiting for the next refetch, so a second tap shows the
                    // already-collected toast.
                    if (status.equals("200")) {
                        toast("添加收藏成功");
                        iv_collection.setImageResource(R.mipmap.gooddetail_collection);
                        mBusiness.setIsCollect(1);
                    } else {
                        toast("服务器繁忙");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * 初始化顶部标题
     */
    private void initHeaderView() {
        // headerView is looked up in initView, so this must run after it.
        setHeaderTitle(headerView, "商家详情", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }

    /**
     * Receives QQ share outcomes: success results are logged, errors are toasted with their code,
     * message and detail, and cancels show a toast.
     */
    private class ShareListener implements IUiListener {
        protected void doComplete(JSONObject values)
        {
            Log.d(TAG, "doComplete: "+ values.toString());
        }
        @Override
        public void onComplete(Object o) {
            // The completion value is cast to JSONObject before logging it.
            doComplete((JSONObject)o);
        }

        @Override
        public void onError(UiError e) {
            toast("code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            toast("onCancel");
            Log.d(TAG, "onCancel: ");
        }
    }
}
