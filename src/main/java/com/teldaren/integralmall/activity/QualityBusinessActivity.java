/*
 * Shows one business's detail page: its name, rebate, address, phone, cover image, up to six
 * pictures and a paged comment list, plus actions for favouriting, navigation, dialling, paying,
 * commenting and sharing. onCreate builds the views and adapters, reads businessId from the
 * launching Intent and registers the WeChat and QQ SDKs; onResume then posts the detail request
 * every time the screen comes to the front. The detail response refills the shared goods and
 * comments lists, replaces mBusiness and the coordinates, and calls initData to write the labels.
 * Scrolling the comment list to its bottom pages in more comments through getMoreCommInfoPost,
 * guarded by page, isLoading and a delayed handler message.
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
import android.view.ViewGroup;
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
import com.teldaren.integralmall.adapter.QualityBusinessDetailItemAdapter;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.dialog.CheckImageDialog;
import com.teldaren.integralmall.entity.Business;
import com.teldaren.integralmall.entity.Comment;
import com.teldaren.integralmall.entity.Good;
import com.teldaren.integralmall.utils.PackageManagerUtil;
import com.teldaren.integralmall.view.MyGridView;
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

public class QualityBusinessActivity extends BaseActivity {
    private static final String TAG = "QualityBusinessActivity";
    /**
     * What code the handler receives: it is posted with a 1000 ms delay after every load-more
     * attempt, success or failure, and its only effect is to clear isLoading, so at most one
     * further page can be asked for per second.
     */
    private static final int DELAYLOADINGNEWDATA = 0x65;
    private TextView tv_address;
    private TextView tv_phone;
    private TextView tv_commentNumber;
    private TextView tv_price;
    private TextView tv_storename;
    private ImageView ivCover;
    /**
     * Read from the launching Intent; 0 when the extra is missing. Every request and every screen
     * started from here uses it as is.
     */
    private int businessId;
    MyGridView gv;
    MyListView listView;
    /**
     * Backs the picture grid by reference through adapter, so it must be changed in place
     * (clear/add) and then notified; it holds at most six entries.
     */
    List<Good> goods;
    /**
     * Shared by reference with commAdapter: the detail response clears and refills it, load-more
     * appends to it, and each change must be followed by notifyDataSetChanged.
     */
    List<Comment> comments;
    QualityBusinessDetailItemAdapter adapter;
    BusinessCommentAdapter commAdapter;
    private View headerView;
    private CustomPopWindow popWindow;
    /**
     * Starts as an empty Business from initView and is replaced on each successful detail
     * response; the collection click and map navigation read it, so before the first response they
     * see its default values.
     */
    private Business mBusiness;
    private IWXAPI api;
    private Tencent mTencent;
    /**
     * Number of the last comment page asked for. The detail response counts as page 1, load-more
     * raises it before sending and lowers it again when the request fails.
     */
    private int page;
    /**
     * Blocks overlapping load-more requests; set when a page is asked for and cleared by the
     * delayed handler message or by the next detail response.
     */
    private boolean isLoading = false;
    /**
     * Relative path of the first cover entry, prefixed with the server base before loading; stays
     * null until a cover entry longer than 5 characters arrives, and is passed as is to the image
     * dialog and the transfer screen.
     */
    private String image;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELAYLOADINGNEWDATA:
                    isLoading = false;
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * locationY takes the response's "lon" field and locationX its "lat" field; these defaults
     * stay until a response supplies them, and only the browser navigation reads them.
     */
    private String locationY = "113.95103";
    private String locationX = "22.551786";
    private LinearLayout layout_foodbusiness_location;
    private ImageView iv_collection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first because it creates the lists and adapters that the detail
        // callback fills; the request itself waits for onResume, which follows onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_business);
        initView();
        initIntent();
        initHeaderView();
        regToWx();
        regToQQ();
    }

    private void regToQQ() {
        // The QQ share in qq() and onActivityResult rely on this instance.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
    }

    private void regToWx() {
        // weiChat() uses this api for the install check and for sending; it is registered once per
        // activity creation.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",
                true);
        api.registerApp("YOUR_WX_APP_ID");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // With businessId 0 no request is sent at all. Since this runs on every resume, the counts
        // and collection state are reloaded after returning from the comment, pay or transfer
        // screens.
        if (businessId > 0) {
            initPost();
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Log.d(TAG, "initIntent.businessId: " + intent.getIntExtra("businessId", 0));
            // getIntExtra returns 0 when the extra is absent, which onResume treats as "nothing to
            // load".
            businessId = intent.getIntExtra("businessId", 0);
        }
    }

    private void initPost() {
        Log.d(TAG, "initPost: businessId:" + businessId);
        // The jsonString parameter is built by string concatenation: businessId is inserted as a
        // bare number and the user id inside quotes, e.g. businessId 12 gives
        // {businessId:12,status:2,uid:"…"}.
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/main/getBusinessDetail ").addParams("jsonString", "{businessId:" + businessId + ",status:2,uid:\"" + MyApplication.user.getUserId() + "\"}").build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request only logs; the screen keeps whatever it showed before.
                        Log.d(TAG, "onError: " + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject object = new JSONObject(response);

                            if (object.has("info")) {
                                object.getString("info");
                            }
                            // Any status other than "200" shows a toast and leaves all fields,
                            // lists and labels unchanged.
                            String status = object.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {
                                JSONObject data = object.getJSONObject("data");
                                // Each field is copied only when present, so missing keys keep the
                                // Business defaults that initData then tests for null or 0.
                                Business business = new Business();
                                if (data.has("rebate")) {
                                    business.setRebate(data.getString("rebate"));
                                }
                                if (data.has("name")) {
                                    business.setName(data.getString("name"));
                                }
                                if (data.has("tel")) {
                                    business.setTel(data.getString("tel"));
                                }
                                if (data.has("province")) {
                                    business.setProvince(data.getString("province"));
                                }
                                if (data.has("isCollect")) {
                                    business.setIsCollect(data.getInt("isCollect"));
                                }
                                if (data.has("city")) {
                                    business.setCity(data.getString("city"));
                                }
                                if (data.has("area")) {
                                    business.setArea(data.getString("area"));
                                }
                                if (data.has("address")) {
                                    business.setAddress(data.getString("address"));
                                }
                                // Coordinates are stored as strings straight from the response and
                                // later joined into the browser URL without parsing.
                                if (data.has("lon")) {
                                    locationY = data.getString("lon");
                                }
                                if (data.has("lat")) {
                                    locationX = data.getString("lat");
                                }
                                if (data.has("sub_type_name")) {
                                    business.setSub_type_name(data.getString("sub_type_name"));
                                }

                                if (data.has("star_level")) {
                                    business.setStar_level(data.getInt("star_level"));
                                }
                                if (data.has("cover")) {
                                    business.setCover(data.getString("cover"));
                                    // cover holds comma-separated paths and only the first is
                                    // used, and only when it is longer than 5 characters; e.g.
                                    // "/img/a.jpg,/img/b.jpg" loads "/img/a.jpg", while an empty
                                    // cover loads nothing and keeps the placeholder.
                                    if (data.getString("cover").split(",")[0] != null && data.getString("cover").split(",")[0].length() > 5) {
                                        Glide.with(QualityBusinessActivity.this).load("http://203.0.113.10:8080/IntegralShop" + data.getString("cover").split(",")[0]).placeholder(R.mipmap.fooddetailac_diagram).dontAnimate().into(ivCover);
                                        image = data.getString("cover").split(",")[0];
                                    }

                                }
                                if (data.has("pictures")) {
                                    // The grid is cleared only when "pictures" is present, so a
                                    // response without it keeps the previous pictures.
                                    goods.clear();
                                    JSONArray pictures = data.getJSONArray("pictures");
                                    int length = pictures.length();
                                    // Caps the grid at six items: 9 pictures give 6 goods, 4
                                    // pictures give 4.
                                    for (int i = 0; i < (length > 6 ? 6 : length); i++) {
                                        Good good = new Good();
                                        good.setGoodImgUrl(pictures.getJSONObject(i).getString("bp_url"));
                                        goods.add(good);
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                if (data.has("business_id")) {
                                    business.setBusiness_id(data.getInt("business_id"));
                                }
                                if (data.has("commentCount")) {
                                    business.setCommentCount(data.getInt("commentCount"));
                                }
                                // mBusiness is swapped in before the comments are parsed, so the
                                // scroll listener compares against the new commentCount.
                                mBusiness = business;
                                if (data.has("comments")) {
                                    JSONArray jsoncomments = data.getJSONArray("comments");
                                    // Replacing the list and resetting page to 1 and isLoading to
                                    // false makes these comments page 1, so the next scroll to the
                                    // bottom asks for page 2.
                                    comments.clear();
                                    page = 1;
                                    isLoading = false;
                                    for (int i = 0; i < jsoncomments.length(); i++) {
                                        Comment comment = new Comment();
                                        if (jsoncomments.getJSONObject(i).has("content")) {
                                            comment.setContent(jsoncomments.getJSONObject(i).getString("content"));

                                        }
                                        if (jsoncomments.getJSONObject(i).has("nick")) {
                                            comment.setNick(jsoncomments.getJSONObject(i).getString("nick"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("crtime")) {
                                            comment.setCrtime(jsoncomments.getJSONObject(i).getString("crtime"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("cid")) {
                                            comment.setCid(jsoncomments.getJSONObject(i).getInt("cid"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("star_level")) {
                                            comment.setStar_level(jsoncomments.getJSONObject(i).getInt("star_level"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("portrait")) {
                                            comment.setPortrait(jsoncomments.getJSONObject(i).getString("portrait"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("per_capita")) {
                                            comment.setPer_capita(jsoncomments.getJSONObject(i).getDouble("per_capita"));
                                        }
                                        comments.add(comment);

                                    }
                                }
                                // Runs whenever status is 200, even without a "comments" key;
                                // initData is what notifies the comment adapter.
                                initData(mBusiness);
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
     * Writes the parsed Business into the labels and refreshes the comment list; null text fields
     * keep the text already shown.
     */
    private void initData(Business business) {
        if (business.getName() != null) {
            tv_storename.setText(business.getName() + "");
        }
        if (business.getRebate() != null) {

            tv_price.setText(business.getRebate() + "");
            Log.e(TAG, "zzzzzzzzz: " + business.getRebate());
        }
        Log.d(TAG, "business.getIsCollect(): " + business.getIsCollect());
        // isCollect 0 shows the empty icon; any other value shows the collected icon.
        iv_collection.setImageResource(business.getIsCollect() == 0 ? R.mipmap.gooddetail_collection_unselect : R.mipmap.gooddetail_collection);
        if (business.getAddress() != null) {
            // Addresses longer than 15 characters are cut to their first 15 plus "...", e.g. 20
            // characters show as 15 characters and "...".
            if (business.getAddress().length() > 15) {
                tv_address.setText(business.getAddress().substring(0, 15) + "...");
            } else {
                tv_address.setText(business.getAddress() + "");
            }

        }
        if (business.getTel() != null) {
            tv_phone.setText(business.getTel() + "");
        }
        tv_commentNumber.setText("(" + business.getCommentCount() + ")条评论");

        // A count of 0 also empties the list, so comments left from an earlier load are not shown
        // beside "(0)".
        if (business.getCommentCount() == 0) {
            comments.clear();
            commAdapter.notifyDataSetChanged();
        } else {
            commAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        View decorView = getWindow().getDecorView();
        headerView = findViewById(R.id.headerview);
        // Placeholder Business so the click handlers never meet a null mBusiness before the first
        // response.
        mBusiness = new Business();
        tv_address = find(decorView, R.id.tv_businessdetail_address);
        tv_phone = find(decorView, R.id.tv_businessdetail_phone);
        tv_commentNumber = find(decorView, R.id.tv_businessdetail_commentnumber);
        tv_price = find(decorView, R.id.tv_businessdetail_price);
        tv_storename = find(decorView, R.id.tv_businessdetail_storename);
        ivCover = (ImageView) findViewById(R.id.iv_image);
        // Opens the cover in a dialog; before a cover has loaded, image is null and the string
        // "null" is appended to the base.
        ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckImageDialog dialog = new CheckImageDialog(QualityBusinessActivity.this);
                dialog.setImageUrl("http://203.0.113.10:8080/IntegralShop" + image);
                dialog.show();
                dialog.setCanceledOnTouchOutside(true);
            }
        });
        layout_foodbusiness_location = find(decorView, R.id.layout_foodbusiness_location);
        layout_foodbusiness_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Prefers the first installed map app in this order, falling back to the web
                // navigation page when neither is present.
                if (PackageManagerUtil.haveGaodeMap()) {
                    openGaodeMapToGuide();
                } else if (PackageManagerUtil.haveBaiduMap()) {
                    openBaiduMapToGuide();
                } else {
                    openBrowserToGuide();
                }
            }
        });
        listView = (MyListView) find(decorView, R.id.lsv_businessdetail);
        comments = new ArrayList<Comment>();
        commAdapter = new BusinessCommentAdapter(this, comments, listView);
        listView.setAdapter(commAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused while the list moves and resumed once it stops, so rows
                // scrolled past quickly do not start downloads.
                if (scrollState == SCROLL_STATE_IDLE) {
                    Glide.with(QualityBusinessActivity.this).resumeRequests();

                } else {
                    Glide.with(QualityBusinessActivity.this).pauseRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.i(TAG, "onScroll");

                Log.i(TAG, "firstVisibleItem" + firstVisibleItem);
                Log.i(TAG, "visibleItemCount" + visibleItemCount);
                Log.i(TAG, "totalItemCount" + totalItemCount);
                //当滚动到最后一个条目的时候
                Log.i(TAG, "friends.size()" + comments.size());
                // At the bottom when the last visible row is the last row, e.g. first 3 + visible
                // 5 == total 8; total must exceed 1.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 1) {
                    Log.i(TAG, "onScroll.滚动到最后一行");
                    //加载更多的数据。
                    if (!isLoading) {
                        // page is raised and isLoading set before the size check, so once every
                        // comment is loaded isLoading stays true until the next detail response
                        // resets page and isLoading.
                        page++;
                        isLoading = true;
                        Log.d(TAG, "mBusiness.getCommentCount(): " + mBusiness.getCommentCount());
                        // Stops when the list holds exactly commentCount entries, e.g. 40 of 40.
                        if (comments.size() == mBusiness.getCommentCount()) {
                            Log.d(TAG, "onScroll: 已经加载完毕了");
                        } else if (isLoading) {
                            Log.d(TAG, "onScroll: 继续加载");
                            // isLoading was set just above, so this branch runs whenever the list
                            // is still short of commentCount.
                            getMoreCommInfoPost();
                        }
                    }

                }
            }
        });

        goods = new ArrayList<Good>();
        gv = (MyGridView) findViewById(R.id.gv_qualitybusiness);
        adapter = new QualityBusinessDetailItemAdapter(this, goods, gv);
        gv.setAdapter(adapter);
        find(decorView, R.id.iv_businessdetail_share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup layout is inflated anew on every click, and handleLogic wires its
                // share buttons after it is shown.
                View contentView = LayoutInflater.from(QualityBusinessActivity.this).inflate(R.layout.popwindow_fooddetail, null);

                popWindow = new CustomPopWindow.PopupWindowBuilder(QualityBusinessActivity.this)
                        .setView(contentView)
                        .setFocusable(true)//是否获取焦点
                        .setOutsideTouchable(false)//是否PopupWindow 以外触摸dissmiss
                        .setClippingEnable(true)
                        .enableBackgroundDark(true)//弹出popWindow时，背景是否变暗
                        .setBgDarkAlpha(0.3f)//控制亮度

                        .setAnimationStyle(R.style.CustomPopWindowStyle)//设置动画
                        .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)


                        .create()
                        .showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                handleLogic(contentView);
            }
        });
        iv_collection = find(decorView, R.id.iv_businessdetail_collection);
        iv_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a business not yet collected sends the request; after a successful add,
                // isCollect is 1 and further taps show the toast.
                if (mBusiness.getIsCollect() == 0) {
                    addCollection();
                } else {
                    toast("您已经收藏过了，不能重复收藏！！！");
                }
            }
        });
        find(decorView, R.id.iv_businessdetail_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QualityBusinessActivity.this, CommentActivity.class);
                intent.putExtra("businessId", businessId);
                startActivity(intent);
            }
        });
        find(decorView, R.id.btn_businessdetail_topay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QualityBusinessActivity.this, PayingActivity.class);
                intent.putExtra("businessId", businessId);
                startActivity(intent);
            }
        });
        find(decorView, R.id.iv_businessdetail_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials whatever the phone label currently shows, which is the layout's own text
                // until a detail response sets it.
                call("" + tv_phone.getText().toString());
            }
        });
    }

    /**
     * Appends one more page of comments to the shared list; the call is made only from the scroll
     * listener with page already raised and isLoading set.
     */
    private void getMoreCommInfoPost() {
        // Asks for 40 rows of the current page, e.g. {businessId:12,page:2,rows:40}.
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/main/getBusinessMoreShopComms  ").addParams("jsonString", "{businessId:" + businessId + ",page:" + page + ",rows:40}").build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "getBusinessMoreShopComms.onError: " + e);
                        toast("服务器繁忙，请稍候加载");
                        // Undoes the page increment so the same page is asked for again, and
                        // clears isLoading one second later.
                        page--;
                        handler.sendEmptyMessageDelayed(DELAYLOADINGNEWDATA, 1000);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "getBusinessMoreShopComms.onResponse: " + response);
                        try {
                            JSONObject object = new JSONObject(response);

                            if (object.has("info")) {
                                object.getString("info");
                            }
                            String status = object.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {
                                JSONObject data = object.getJSONObject("data");
                                // Each parsed comment is appended after those already shown; the
                                // adapter is notified only when "list" is present.
                                if (data.has("list")) {
                                    JSONArray jsoncomments = data.getJSONArray("list");
                                    for (int i = 0; i < jsoncomments.length(); i++) {
                                        Comment comment = new Comment();
                                        if (jsoncomments.getJSONObject(i).has("content")) {
                                            comment.setContent(jsoncomments.getJSONObject(i).getString("content"));

                                        }
                                        if (jsoncomments.getJSONObject(i).has("nick")) {
                                            comment.setNick(jsoncomments.getJSONObject(i).getString("nick"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("crtime")) {
                                            comment.setCrtime(jsoncomments.getJSONObject(i).getString("crtime"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("cid")) {
                                            comment.setCid(jsoncomments.getJSONObject(i).getInt("cid"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("star_level")) {
                                            comment.setStar_level(jsoncomments.getJSONObject(i).getInt("star_level"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("portrait")) {
                                            comment.setPortrait(jsoncomments.getJSONObject(i).getString("portrait"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("per_capita")) {
                                            comment.setPer_capita(jsoncomments.getJSONObject(i).getDouble("per_capita"));
                                        }
                                        comments.add(comment);

                                    }
                                    commAdapter.notifyDataSetChanged();
                                }

                            } else {
                                toast("服务器繁忙");
                                // Non-200 status also rolls page back so the next scroll retries
                                // the same page.
                                page--;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error rolls page back too, but comments added before the
                            // error stay in the list.
                            page--;
                        }
                        // Reached after success, non-200 status and parse errors alike, so
                        // isLoading is always cleared one second after a response.
                        handler.sendEmptyMessageDelayed(DELAYLOADINGNEWDATA, 1000);
                    }
                });
    }

    /**
     * 调起百度客户端开始路线规划
     */
    private void openBaiduMapToGuide() {
        // Builds an intent: URI for the Baidu map app's driving route from the current position to
        // the business address; spaces are removed from the address, and a null address becomes
        // the text "null" through the "" + concatenation.
        Intent intent = null;
        try {
            // Intent.getIntent parses the intent: URI, including the scheme and package in its
            // fragment, and throws URISyntaxException on malformed input.
            intent = Intent.getIntent("intent://map/direction?" +
                    "origin=我的位置" +
                    "&destination=" + ("" + mBusiness.getAddress()).replace(" ", "") +  //终点
                    "&mode=driving" +          //导航路线方式
                    "&src=yourCompanyName|yourAppName#Intent;" +
                    "scheme=bdapp;package=com.baidu.BaiduMap;end");
            startActivity(intent); //启动调用
            Log.e("QualityBusinessActivity", "百度地图客户端已经安装");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }

    private void openGaodeMapToGuide() {
        // Builds the route URI for the Gaode map app from the current position to the business
        // address, again with spaces removed; a parse error is only printed.
        Intent intent = null;
        try {
            intent = Intent.getIntent("androidamap://route?sourceApplication=softname" +
                    "&sname=" + "我的位置" +
                    "&dname=" + ("" + mBusiness.getAddress()).replace(" ", "") +
                    "&dev=0" +
                    "&m=0&t=1");
            startActivity(intent); //启动调用
            Log.e("QualityBusinessActivity", "高德地图客户端已经安装");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }


    /**
     * 用浏览器打开高德网页导航
     */

    private void openBrowserToGuide() {
        Log.d(TAG, "storeName: " + tv_address.getText().toString().replace(" ", ""));
        // Web route page destination given as locationY,locationX,address, i.e. the response's lon
        // then lat then the address with spaces removed.
        String url = "http://uri.amap.com/navigation?to=" + locationY + "," + locationX +
                "," + ("" + mBusiness.getAddress()).replace(" ", "") + "&mode=car&policy=1&src=mypage&coordinate=gaode&callnative=0";
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);

    }

    /**
     * Gives all four share buttons in the popup one listener that closes the popup, starts the
     * matching share and toasts its label.
     */
    private void handleLogic(View contentView) {

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popWindow holds the most recently built popup; it is closed before the share app
                // opens.
                if (popWindow != null) {
                    popWindow.dissmiss();
                }
                String showContent = "";
                switch (v.getId()) {
                    case R.id.share_wx:
                        showContent = "分享到微信";
                        weiChat(0);
                        break;
                    case R.id.share_wx_timeline:
                        showContent = "分享到朋友圈";
                        weiChat(1);
                        break;
                    case R.id.share_qq:
                        showContent = "分享到QQ";
                        qq(false);
                        break;
                    case R.id.share_qzone:
                        showContent = "分享到QQ空间";
                        qq(true);
                        break;
                }
                Toast.makeText(QualityBusinessActivity.this, showContent, Toast.LENGTH_SHORT).show();
            }
        };
        contentView.findViewById(R.id.share_wx).setOnClickListener(listener);
        contentView.findViewById(R.id.share_wx_timeline).setOnClickListener(listener);
        contentView.findViewById(R.id.share_qq).setOnClickListener(listener);
        contentView.findViewById(R.id.share_qzone).setOnClickListener(listener);
    }

    private void qq(boolean toQzone) {
        // This check only shows a toast; the share parameters are built and sent in every case.
        if (mTencent.isSessionValid() && mTencent.getOpenId() == null) {
            toast("您还未安装QQ");
        }
        Bundle params = new Bundle();
        // Shares as an app-type card with fixed title and summary, the summary ending with the
        // current user's vid.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_APP);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "消费、商家、厂商、免费共享平台");
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "欢迎下载天天有团,我的推荐号：" + MyApplication.user.getVid());
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://zhushou.360.cn/detail/index/soft_id/3914458?recrefer=SE_D_%E5%A4%A9%E5%A4%A9%E6%9C%89%E5%9B%A2");
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "天天有团");
        if (toQzone) {
            // The extra flag is set only on the toQzone path; the plain QQ path sends the same
            // parameters without it.
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 1);
        }
        // The result comes back through onActivityResult, which hands it to a new ShareListener.
        mTencent.shareToQQ(QualityBusinessActivity.this, params, new ShareListener());
    }

    private void weiChat(int type) {
        // When WeChat is missing only a toast is shown and nothing is sent.
        if (!api.isWXAppInstalled()) {
            toast("您还未安装微信");
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://zhushou.360.cn/detail/index/soft_id/3914458?recrefer=SE_D_%E5%A4%A9%E5%A4%A9%E6%9C%89%E5%9B%A2";
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "消费、商家、厂商、免费共享平台";
            msg.description = "欢迎下载天天有团,我的推荐号：" + MyApplication.user.getVid();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds tags the request so its response can be matched to
            // it.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // type 0 sends to a chat session; any other value posts to the timeline.
            req.scene = type == 0 ?
                    SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareListener myListener = new ShareListener();
        Tencent.handleResultData(data, myListener);
    }

    private void call(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to start
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void addCollection() {
        // Sends businessId and the user id; the icon and flag change only on status "200", while
        // errors just toast.
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/business/addOrDelBusinessCollect").addParams("jsonString", "{businessId:" + businessId + ",uid:\"" + MyApplication.user.getUserId() + "\"}").build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "transferAccounts.onError: " + e);
                        toast("服务器繁忙");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "transferAccounts.onResponse: " + response);
                        try {
                            JSONObject object = new JSONObject(response);

                            if (object.has("info")) {
                                object.getString("info");
                            }
                            String status = object.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {
                                toast("添加收藏成功");
                                iv_collection.setImageResource(R.mipmap.gooddetail_collection);
                                // Keeps the local flag in step with the icon so the collection
                                // click now takes its "already collected" branch.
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
     * Receives QQ share outcomes: completion is logged, and errors and cancels are shown as
     * toasts.
     */
    private class ShareListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            // The SDK result object is cast to JSONObject before logging.
            doComplete((JSONObject) o);
        }

        @Override
        public void onError(UiError e) {
            // Shows the SDK's error code, message and detail as they are.
            toast("code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            toast("onCancel");
            Log.d(TAG, "onCancel: ");
        }

        protected void doComplete(JSONObject values) {
            Log.d(TAG, "doComplete: " + values.toString());
        }
    }

    /**
     * Sets the centred title, a back icon that finishes this screen, and a right-hand title that
     * opens the integral transfer screen.
     */
    private void initHeaderView() {
        setHeaderTitle(headerView, "商家详情", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QualityBusinessActivity.this.finish();
            }
        });
        setHeaderTitle(headerView, R.color.white, "积分转账", ActionBarConstant.Position.RIGHT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QualityBusinessActivity.this, IntergralTransferActivity.class);
                Log.d(TAG, "onItemClick.businessId: " + businessId);
                intent.putExtra("businessId", businessId);
                // image is still null if no cover longer than 5 characters has been received.
                intent.putExtra("image", image);
                startActivity(intent);
            }
        });
    }

    /**
     * Great-circle distance in metres between two points given in degrees, using the spherical law
     * of cosines: the central angle is acos(sin φ1 sin φ2 + cos φ1 cos φ2 cos Δλ). Equal points
     * give acos(1) = 0 and so 0 m; points one degree of latitude apart on the same meridian give
     * an angle of π/180 ≈ 0.017453 and 0.017453 × 6371 × 1000 ≈ 111195 m. Note the parameter order
     * is longitude before latitude for each point.
     */
    public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
        final double raidus = 6371;

        // Degrees to radians, since Math.sin and Math.cos take radians.
        double lat1 = latitude1 * Math.PI / 180;
        double lat2 = latitude2 * Math.PI / 180;
        double lon1 = longitude1 * Math.PI / 180;
        double lon2 = longitude2 * Math.PI / 180;

        // 球面余弦公式，结果为米
        double distance = Math.acos(Math.sin(lat1) * Math.sin(lat2)
                + Math.cos(lat1) * Math.cos(lat2)
                * Math.cos(lon2 - lon1));
        // The angle in radians times the radius 6371 gives kilometres; the extra factor 1000 turns
        // the result into metres.
        return distance * raidus * 1000;
    }
}
