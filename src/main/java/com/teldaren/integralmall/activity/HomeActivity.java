/*
 * Hosts the four main tabs in a pager that cannot be swiped and is switched by a bottom radio
 * group. Each time the screen resumes it refreshes the shared user record from the server. It also
 * offers sharing to WeChat and QQ from a bottom popup. onCreate sets up push, views, adapter, tab
 * listener and both share SDK objects in that order, so the views exist before the adapter and
 * listener use them, and api and mTencent exist before any share click; QQ results return through
 * onActivityResult into ShareListener.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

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
import com.teldaren.integralmall.adapter.MainPagerAdapter;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.fragment.HomeFragment;
import com.teldaren.integralmall.fragment.MallFragment;
import com.teldaren.integralmall.fragment.MineFragment;
import com.teldaren.integralmall.fragment.NearByFragment;
import com.teldaren.integralmall.view.CustomViewPager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

    private Tencent mTencent;
    private IWXAPI api;
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static boolean isForeground = false;

    private CustomViewPager mViewPager;
    private MainPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    private RadioGroup mRadioGroup;
    /**
     * Holds the most recently shown share popup, so the option listener in handleLogic can dismiss
     * it before starting a share.
     */
    private CustomPopWindow popWindow;


    private boolean isTimeEnd = false;


    private boolean isTokenLogin = false;

    /**
     * Assigned only by location, and only with a NearByFragment; otherwise it stays null or keeps
     * its earlier value.
     */
    Fragment fragment;

    private static final String TAG = "HomeActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setColor(R.color.homefrag_headview_bg);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        initView();
        setAdapter();
        setListener();
        regToWx();
        regToQQ();

    }

    /**
     * Keeps the argument only when it is a NearByFragment; any other fragment type is ignored and
     * leaves the field unchanged.
     */
    public void location(Fragment fragment1) {
        if (fragment1 instanceof NearByFragment) {
            fragment = fragment1;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume。HomeActivity: ");
        // Runs on every resume, not only after creation, so data changed on other screens is
        // fetched again when the user returns here.
        initPost();
    }

    /**
     * Back presses are handled in onKeyDown; this override does not call super, so the default
     * finish does not run from here.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and shows the exit
     * hint.
     */
    private long exitTime = 0;//上次按返回键的时间

    public void initPost() {
        // Posts the user id as one jsonString parameter and copies any returned fields into
        // MyApplication.user. The request is asynchronous, so the record changes after onResume
        // has returned. Missing fields keep their old values, except status.
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/user/userCenter")
                .addParams("jsonString", "{uid:'" + MyApplication.user.getUserId() + "'}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure is only logged, and the user record keeps its previous
                        // values.
                        Log.d(TAG, "onError: +e" + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.d(TAG, "onResponse: +response" + response);
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            // Status is read with getString and compared as text, so a numeric 200
                            // and a string "200" are both accepted.
                            if (status.equals("200")) {
                                JSONObject data = object.getJSONObject("data");
                                if (data.has("balance")) {
                                    double balance = data.getDouble("balance");
                                    MyApplication.user.setBalance(balance);
                                }
                                if (data.has("integral")) {
                                    int integral = data.getInt("integral");
                                    MyApplication.user.setIntegral(integral);
                                }
                                // Unlike the other fields, a missing status is not kept but
                                // recorded as -1.
                                if (data.has("status")) {
                                    MyApplication.user.setStatus(data.getInt("status"));
                                } else {
                                    MyApplication.user.setStatus(-1);
                                }
                                if (data.has("nick")) {
                                    MyApplication.user.setNickname(data.getString("nick"));
                                }
                                if (data.has("portrait")) {
                                    // Only a portrait longer than five characters replaces the
                                    // stored URL, so an empty or very short value keeps the
                                    // previous one.
                                    if (data.getString("portrait").length()>5){
                                        MyApplication.user.setMyPortraitUrl(data.getString("portrait"));
                                    }
                                }

                                if (data.has("birth")) {
                                    MyApplication.user.setBirth(data.getString("birth"));
                                }
                                if (data.has("vid")) {
                                    MyApplication.user.setVid(data.getString("vid"));
                                }
                                Log.d(TAG, "MyApplication.user.getMyPortraitUrl(): " + MyApplication.user.getMyPortraitUrl());
                                if (MyApplication.user.getMyPortraitUrl() != null) {
                                    Log.d(TAG, "onResponse: portrait != null");
                                }
                            } else {
                                // Any status other than 200 shows a busy message and leaves the
                                // user record unchanged.
                                toast("服务器繁忙");
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing data object stops parsing here; fields
                            // already copied before the failure stay updated.
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void initView() {
        mViewPager = (CustomViewPager) findViewById(R.id.viewPager);
        // Tabs change only through the radio group listener.
        mViewPager.setScanScroll(false);    //设置不可滑动
        mRadioGroup = (RadioGroup) findViewById(R.id.nav);
    }

    private void setListener() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio id maps to a pager index that must match the order in setAdapter. The
                // home tab uses its own header colour, and the other three share one.
                switch (checkedId) {
                    case R.id.radioHome:
                        mViewPager.setCurrentItem(0);
                        setColor(R.color.homefrag_headview_bg);
                        break;
                    case R.id.radioMall:
                        mViewPager.setCurrentItem(1);
                        setColor(R.color.headview_bg);
                        break;
                    case R.id.radioNearby:
                        mViewPager.setCurrentItem(2);
                        setColor(R.color.headview_bg);
                        break;
                    case R.id.radioMine:
                        mViewPager.setCurrentItem(3);
                        setColor(R.color.headview_bg);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The order of the fragments added here defines page indices 0 to 3 used by the tab listener,
     * so reordering one requires changing the other.
     */
    private void setAdapter() {
        fragments = new ArrayList<>();
        // 定义Fragement
        fragments.add(new HomeFragment());
        fragments.add(new MallFragment());
        fragments.add(new NearByFragment());
        fragments.add(new MineFragment());
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        // The adapter is attached before setCurrentItem(0), so the pager has pages when the
        // default item is chosen.
        mViewPager.setAdapter(pagerAdapter);
        //防止页面销毁
        mViewPager.setOffscreenPageLimit(2);
        //默认选中home界面
        mViewPager.setCurrentItem(0);
    }

    /**
     * 创建QQ分享所用的Tencent实例
     */
    private void regToQQ() {
        // Created once in onCreate; qq calls methods on this instance with no null check, so it
        // must exist before any share.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);

    }

    /**
     * 注册APP id
     */
    private void regToWx() {
        // Created and registered in onCreate, because weiChat calls isWXAppInstalled and sendReq
        // on this object.
        api = WXAPIFactory.createWXAPI(HomeActivity.this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        // 将应用的appId注册到微信
    }

    /**
     * Only the share entry reacts. Each click inflates a new content view and shows a new popup,
     * replacing the reference held in popWindow.
     */
    public void onClick(View view) {
        //分享
        if (view.getId() == R.id.layout_minefrag_share) {
            //获取底部的popupWindow对象
            View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_fooddetail, null);
            // The builder chain ends in showAtLocation at the bottom of the decor view, and the
            // background dims to 0.3 alpha while the popup is shown.
            popWindow = new CustomPopWindow.PopupWindowBuilder(this)
                    .setView(contentView)
                    .setFocusable(true)
                    .setOutsideTouchable(false)
                    .setClippingEnable(true)
                    .enableBackgroundDark(true)
                    .setBgDarkAlpha(0.3f)
                    .setAnimationStyle(R.style.CustomPopWindowStyle)
                    .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .create()
                    .showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            //处理popWindow 显示内容
            handleLogic(contentView);
        }

    }

    /**
     * 处理弹出显示内容、点击事件等逻辑
     *
     * @param contentView
     */
    private void handleLogic(View contentView) {
        // One listener serves all four options: it dismisses the popup, starts the matching share,
        // then toasts the option name.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popWindow != null) {
                    popWindow.dissmiss();
                }
                // Stays empty for any view id not listed below, so the toast then shows empty
                // text.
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
                Toast.makeText(HomeActivity.this, showContent, Toast.LENGTH_SHORT).show();
            }
        };

        contentView.findViewById(R.id.share_wx).setOnClickListener(listener);
        contentView.findViewById(R.id.share_wx_timeline).setOnClickListener(listener);
        contentView.findViewById(R.id.share_qq).setOnClickListener(listener);
        contentView.findViewById(R.id.share_qzone).setOnClickListener(listener);
    }

    /**
     * QQ分享
     */
    private void qq(boolean isFriendOrZone) {
        if (mTencent.isSessionValid() && mTencent.getOpenId() == null) {
            toast("您还未安装QQ");
        }
        Bundle bundle = new Bundle();
        // Builds an app-type share with a title, a summary carrying the user's vid, an image URL
        // and an app name.
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_APP);
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE, "消费、商家、厂商、免费共享平台");
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, "欢迎下载天天有团,我的推荐号：" + MyApplication.user.getVid());
        bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://zhushou.360.cn/detail/index/soft_id/3914458?recrefer=SE_D_%E5%A4%A9%E5%A4%A9%E6%9C%89%E5%9B%A2");
        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, "天天有团");
        //值类型:int 0：正常分享 1：分享到空间 2：QQ收藏
        if (isFriendOrZone) {
            // Left unset for a plain QQ share, so the default value applies.
            bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 1);
        }
        // A new ShareListener receives the result; onActivityResult also passes returned data
        // through handleResultData.
        mTencent.shareToQQ(HomeActivity.this, bundle, new ShareListener());
    }

    /**
     * 微信分享，flag为0时发送到聊天界面，否则发送到朋友圈
     *
     * @param flag
     */
    private void weiChat(int flag) {
        // When WeChat is not installed, only a toast is shown and no request is built.
        if (!api.isWXAppInstalled()) {
            toast("您还未安装微信");
        } else {
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = "http://zhushou.360.cn/detail/index/soft_id/3914458?recrefer=SE_D_%E5%A4%A9%E5%A4%A9%E6%9C%89%E5%9B%A2";
            WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
            Log.d(TAG, "我的会员号："+MyApplication.user.getVid());
            wxMediaMessage.title = "消费、商家、厂商、免费共享平台";
            wxMediaMessage.description = "欢迎下载天天有团,我的推荐号："+MyApplication.user.getVid();

            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis()); //transaction字段用于唯一标识一个请求
            req.message = wxMediaMessage;
            //发送到聊天界面 — WXSceneSession
            //发送到朋友圈 — WXSceneTimeline
            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            // Any flag other than 0 goes to the timeline; for example, flag 1 from the moments
            // option selects WXSceneTimeline.
            api.sendReq(req);
        }
    }

    /**
     * 分享回调监听
     */
    private class ShareListener implements IUiListener {

        protected void doComplete(JSONObject values) {
            Log.d(TAG, "doComplete: " + values.toString());
        }

        @Override
        public void onComplete(Object response) {
            // Assumes the response is a JSONObject; any other type makes this cast throw
            // ClassCastException.
            doComplete((JSONObject) response);
        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {
            Log.d(TAG, "onCancel: ");
        }

    }

    /**
     * QQ分享需要该方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result gets a new listener, so no state carries over between shares.
        ShareListener myListener = new ShareListener();
        Tencent.handleResultData(data, myListener);
    }

    /**
     * 双击退出函数
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's ACTION_DOWN is consumed; other keys and actions go to the default
        // handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // For example, presses at 10000 ms and 11500 ms differ by 1500, which is not over
            // 2000, so the second press exits. A press at 12500 ms would instead show the hint
            // again and reset exitTime.
            if ((System.currentTimeMillis() - exitTime) > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis(); // 更新exitTime
            } else {
                // Exits by calling extiApp on the application, finishing this activity, then
                // ending the process with System.exit(0).
                MyApplication.getInstance().extiApp();
                finish();
                System.exit(0);
            }
            // Returning true for every back press stops the system from also handling it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
