/*
 * Receives WeChat SDK callbacks for sharing and login, and also holds the QQ login listeners, so
 * it serves as both the share target and the third-party sign-in screen. A successful WeChat auth
 * response starts a chain: exchange the code for tokens, refresh the token, fetch the profile,
 * then post a sign-in form to the app server on a worker thread. Each step starts only from the
 * previous step's success callback. State passes between steps through the static token fields and
 * the static MyApplication.user, which every step writes into. Worker-thread results reach the UI
 * only as handler messages.
 */
package com.teldaren.integralmall.wxapi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.teldaren.integralmall.activity.BaseActivity;
import com.teldaren.integralmall.activity.HomeActivity;
import com.teldaren.integralmall.activity.ReferenceActivity;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.utils.HttpRequestUtil;
import com.teldaren.integralmall.utils.JSONParser;
import com.teldaren.integralmall.utils.NetUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launch intent and every later intent must be passed to api.handleIntent, because that is how
 * onReq and onResp get called.
 */
public class WXEntryActivity extends BaseActivity implements
        IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    /**
     * Created in initView and recreated by wxlogin if it is null; share, wxlogin and onNewIntent
     * all send or dispatch through it.
     */
    private IWXAPI api;
    /**
     * A separate instance used only for its saveToken calls.
     */
    MyApplication app;
    //变量
    Button btn_login;//登录
    Button btn_lostpwd;
    Button btn_quickregist;
    /**
     * The LOGIN_FAILED and WEBCONNECTION_FAILED cases check btn_login for null before they touch
     * these views.
     */
    EditText et_phonenum;
    EditText et_pwd;
    /**
     * Values for Message.what in the handler below. Only QQLOGINSUCCESS, LOGIN_FAILED and
     * WEBCONNECTION_FAILED are sent in this class, all from the sign-in thread in
     * wechatLoginInPost.
     */
    private static final int LOGIN_SUCCESS = 101;
    private static final int LOGIN_FAILED = 102;
    private static final int WEBCONNECTION_FAILED = 103;
    private static final int QQLOGINSUCCESS = 104;
    private static final int TOKENlOGINSUCCESS = 105;
    /**
     * Built in a field initializer while the activity is constructed, so it runs on the main
     * thread and the sign-in worker thread can hand off every UI change through it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Resets the form just as LOGIN_FAILED does, but without first checking btn_login
                // for null.
                case 200:
                    Toast.makeText(WXEntryActivity.this, "用户名或密码错误，请重新输入！", Toast.LENGTH_SHORT).show();
                    cleanPhoneandPwd();
                    btn_login.setClickable(true);
                    btn_login.setEnabled(true);
                    Log.d(TAG, "LOGIN_FAILED: " + "用户名密码错误");
                    // Sets the progress to full and then hides it, and shows the login button
                    // again so the user can retry.
                    wheel.setInstantProgress(100);
                    wheel.setVisibility(View.GONE);
                    btn_login.setVisibility(View.VISIBLE);
                    break;

                case LOGIN_SUCCESS:
                    Log.i(TAG, "REGIST_SUCCESS.result=" + msg.obj);
                    Log.i(TAG, "MyApplication.user=" + MyApplication.user.toString());
                    break;

                case LOGIN_FAILED:
                    Toast.makeText(WXEntryActivity.this, "用户名或密码错误，请重新输入！", Toast.LENGTH_SHORT).show();
                    if (btn_login == null) break;//本页没有登录界面
                    cleanPhoneandPwd();
                    btn_login.setClickable(true);
                    btn_login.setEnabled(true);
                    Log.d(TAG, "LOGIN_FAILED: " + "用户名密码错误");
                    wheel.setInstantProgress(100);
                    wheel.setVisibility(View.GONE);
                    btn_login.setVisibility(View.VISIBLE);
                    break;

                case WEBCONNECTION_FAILED:
                    Toast.makeText(WXEntryActivity.this, "网络异常,请检查网络是否开启！", Toast.LENGTH_SHORT).show();
                    if (btn_login == null) break;//本页没有登录界面
                    btn_login.setClickable(true);
                    btn_login.setEnabled(true);
                    btn_login.setVisibility(View.VISIBLE);
                    et_phonenum.setText("");
                    et_pwd.setText("");
                    wheel.setInstantProgress(100);
                    wheel.setVisibility(View.GONE);
                    break;

                // msg.obj is the uid string that wechatLoginInPost stored on the user just before
                // sending. The screen opens HomeActivity and finishes, so Back does not return to
                // it.
                case QQLOGINSUCCESS:
                    MyApplication.user.setUserId((String) msg.obj);
                    Log.i(TAG, "MyApplication.user=" + MyApplication.user.toString());
                    Intent intent_login = new Intent(WXEntryActivity.this, HomeActivity.class);
                    intent_login.putExtra("result", "登录成功了啦啦啦啦啦了");
                    startActivity(intent_login);
                    finish();
                    break;

                // Only logs, and shows a toast when the user has no phone number yet.
                case TOKENlOGINSUCCESS:
                    Log.i(TAG, "MyApplication.user=" + MyApplication.user.toString());
                    if (MyApplication.user.getUserphone() == null) {
                        toast("开始第三方登录，请尽快使用手机号完成注册！");
                    }
                    break;
            }
        }

        ;
    };
    /**
     * Written by onResp on the main thread and read by WXGetAccessToken when the token chain
     * starts.
     */
    private static String wechatCode;
    /**
     * The query ends in "code=", so WXGetAccessToken appends the auth code directly, followed by
     * the grant_type parameter.
     */
    private String AccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=WECHAT_APP_ID&secret=WECHAT_APP_SECRET&code=";
    /**
     * Ends in "refresh_token=", so the stored refresh token is appended as is.
     */
    private String Refresh_tokenUrl = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=WECHAT_APP_ID&grant_type=refresh_token&refresh_token=";
    /**
     * The access token is appended here, then "&openid=" and the open id.
     */
    private String UserInfoUr = "https://api.weixin.qq.com/sns/userinfo?access_token=";
    /**
     * Static so these values outlive this activity instance while the asynchronous callbacks run.
     * Each step of the chain overwrites them.
     */
    private static String refresh_token;
    private static String access_token;
    private static String openid;

    private ProgressWheel wheel;
    private Tencent mTencent;
    private String scope;

    /**
     * Opens HomeActivity, restores the login button and finishes. It touches btn_login without a
     * null check.
     */
    private void loginSuccess() {
        Intent intent_login = new Intent(WXEntryActivity.this, HomeActivity.class);
        intent_login.putExtra("result", "登录成功了啦啦啦啦啦了");
        startActivity(intent_login);
        btn_login.setClickable(true);
        btn_login.setEnabled(true);
        finish();
    }

    /**
     * initView runs first so that the WeChat API exists and has seen the launch intent. initData
     * then creates the QQ instance and listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        Log.d(TAG, "onCreate: WXEntryActivityWXEntryActivityWXEntryActivityWXEntryActivity");
    }

    /**
     * The WeChat API is registered after handleIntent has already processed the launch intent.
     */
    private void initView() {
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
        api.registerApp("WECHAT_APP_ID");
        app = new MyApplication();
    }

    /**
     * Stores an empty token through app.saveToken.
     */
    private void sinalogin() {
        String token = "";
        app.saveToken(token);
    }

    /**
     * Sets up the QQ side: the login listener receives the login result, then asks for the
     * profile, which arrives in userInfoListener.
     */
    private void initData() {
        mTencent = Tencent.createInstance("QQ_APP_ID", this);
        scope = "all";

        // Called through Tencent.handleResultData from onActivityResult.
        loginListener = new IUiListener() {
            @Override
            public void onError(UiError arg0) {
            }

            @Override
            public void onComplete(Object value) {
                System.out.println("有数据返回..");
                if (value == null) {
                    return;
                }
                try {
                    // getString throws when a key is missing, and the empty catch below swallows
                    // it. A response without msg, openid, access_token or expires_in therefore
                    // ends with no feedback.
                    JSONObject jo = (JSONObject) value;

                    String msg = jo.getString("msg");

                    if ("".equals(msg)) {
                        String openID = jo.getString("openid");
                        String accessToken = jo.getString("access_token");
                        String expires = jo.getString("expires_in");
                        // The open id and token must be set on mTencent before UserInfo is built,
                        // because UserInfo is created from mTencent.getQQToken().
                        mTencent.setOpenId(openID);
                        MyApplication.user.setOpenId(openID);
                        Log.i(TAG, "MyApplication.user=" + MyApplication.user.getOpenId());
                        mTencent.setAccessToken(accessToken, expires);
                        if (mTencent.getQQToken() == null) {
                            System.out.println("qqtoken == null");
                        }
                        userInfo = new UserInfo(WXEntryActivity.this, mTencent.getQQToken());
                        userInfo.getUserInfo(userInfoListener);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancel() {
            }

        };

        // Receives the profile requested in loginListener. The value of ret decides whether to
        // re-authorize or to read the profile.
        userInfoListener = new IUiListener() {
            @Override
            public void onError(UiError arg0) {
            }

            @Override
            public void onComplete(Object value) {
                if (value == null) {
                    return;
                }
                try {
                    JSONObject jo = (JSONObject) value;
                    int ret = jo.getInt("ret");
                    Log.d(TAG, "json: " + String.valueOf(value));
                    if (ret == 100030) {//100030表示token失效
                        // reAuth shows UI, so the call is posted to the UI thread with
                        // runOnUiThread. Its result is only logged, and the profile is not
                        // requested again.
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                mTencent.reAuth(WXEntryActivity.this, "all", new IUiListener() {
                                    @Override
                                    public void onError(UiError uiError) {

                                    }

                                    @Override
                                    public void onComplete(Object response) {
                                        Log.d(TAG, "response: " + response);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            }
                        };
                        WXEntryActivity.this.runOnUiThread(r);
                    } else {
                        // getString throws if nickname or gender is missing, and the empty catch
                        // hides it.
                        String nickName = jo.getString("nickname");
                        String gender = jo.getString("gender");
                        Toast.makeText(WXEntryActivity.this, "你好，" + nickName + gender, Toast.LENGTH_LONG).show();
                        Log.d(TAG, "nickName+gender: " + nickName + gender);
                        System.out.println("MyApplication.user.getOpenId()=");
                        // JSONParser.getQqUserInfo returns the user object, which replaces the
                        // shared static user, so later screens see the merged QQ fields.
                        MyApplication.user = JSONParser.getQqUserInfo(jo, MyApplication.user);
                        Log.d(TAG, "MyApplication.user: " + MyApplication.user.toString());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancel() {
            }
        };
    }

    private IUiListener loginListener;
    private IUiListener userInfoListener;
    private UserInfo userInfo;

    /**
     * Shares to a single WeChat chat. The result comes back to onResp as a
     * COMMAND_SENDMESSAGE_TO_WX response.
     */
    public void shareWXSceneSession() {


        share(SHARE_TYPE.Type_WXSceneSession);
    }

    /**
     * Shares to the WeChat timeline instead of a chat.
     */
    public void shareWXSceneTimeline() {
        share(SHARE_TYPE.Type_WXSceneTimeline);
    }

    enum SHARE_TYPE {
        Type_WXSceneSession,
        Type_WXSceneTimeline
    }

    /**
     * Builds a webpage message with a fixed link, title and description. The enum value chooses
     * the target scene. finish runs right after sendReq, so this screen does not stay behind while
     * WeChat shows the share UI.
     */
    private void share(SHARE_TYPE type) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.teldaren.integralmall";
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = "分享";
        msg.description = "创想360";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        switch (type) {
            case Type_WXSceneSession:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case Type_WXSceneTimeline:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
        }
        api.sendReq(req);
        finish();
    }

    /**
     * Appends the current time in milliseconds to the type. For example, type "img" at 12345 ms
     * gives "img12345", and a null type gives "12345".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Compresses to PNG, which is lossless, so the quality value 100 has no effect on the output.
     * When needRecycle is true the bitmap is recycled and cannot be drawn afterwards. A failure to
     * close the stream is only logged, and the bytes are still returned.
     */
    public byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Clears the stored token before login starts. If WeChat is not installed, only the toast
     * appears and no request is sent.
     */
    private void wxlogin() {
        Toast.makeText(this, "开始微信第三方登录,唤醒微信需要等待几秒，请稍后", Toast.LENGTH_SHORT).show();
        String token = "";
        app.saveToken(token);
        if (api == null) {
            api = WXAPIFactory.createWXAPI(WXEntryActivity.this, "WECHAT_APP_ID", false);
        }
        if (api.isWXAppInstalled()) {
            api.registerApp("WECHAT_APP_ID");
            final SendAuth.Req req = new SendAuth.Req();
            //授权读取用户信息
            req.scope = "snsapi_userinfo";
            //自定义信息
            req.state = "wechat_sdk_demo_test";
            //向微信发送请求
            api.sendReq(req);
        }
    }


    /**
     * setIntent makes later getIntent calls return the new intent. api.handleIntent dispatches to
     * onReq or onResp, and handleIntent then parses the same extras again only to log them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent");
        setIntent(intent);
        api.handleIntent(intent, this);
        handleIntent(intent);
    }

    /**
     * Only logs the request type; no request from WeChat changes state here.
     */
    @Override
    public void onReq(BaseReq req) {//微信发送的请求将回调到onReq方法中
        Log.i(TAG, "onReq");
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX://获取微信信息
                Log.i(TAG, "onReq。获取登录信息");
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX://微信分享
                Log.i(TAG, "onReq。微信分享");
                break;
            default:
                break;
        }
    }

    /**
     * Builds a SendAuth.Resp from the intent extras and logs only when errCode is ERR_OK. Nothing
     * else reads the result.
     */
    private void handleIntent(Intent intent) {
        SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());
        if (resp.errCode == SendAuth.Resp.ErrCode.ERR_OK) {
            Log.i(TAG, "用户同意");
        }
    }

    /**
     * Chooses a path by errCode first and then by type. With ERR_OK, a send-message response means
     * a share finished. Every other successful response is treated as login and cast to
     * SendAuth.Resp. Cancel and denial are only logged, and the screen stays open.
     */
    @Override
    public void onResp(BaseResp resp) {//微信对应用所发请求的响应将回调到onResp方法中
        Log.i(TAG, "onResp!!!!!!!!!!!!!");
        Log.i(TAG, "onResp.resp.getType()=" + resp.getType());
        Log.i(TAG, "onResp.resp.openId()=" + resp.openId);
        Log.i(TAG, "onResp.resp.errStr()=" + resp.errStr);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX == resp.getType()) {
                    Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                    Log.d(TAG, "WXEntryActivity.分享成功: ");
                    finish();
                } else {
                    Log.i(TAG, "onResp.BaseResp.ErrCode.ERR_OK!!!!!!!!!!!!!");
                    SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                    wechatCode = sendResp.code;
                    //android开启多线程，处理联网请求
                    if (wechatCode != null) {
                        new Thread(new Runnable() {
                            public void run() {
                                WXGetAccessToken();
                            }

                        }).start();
                    }
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.i(TAG, "onResp.aseResp.ErrCode.ERR_USER_CANCEL!!!!!!!!!!!!!");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.i(TAG, "BaseResp.ErrCode.ERR_AUTH_DENIED!!!!!!!!!!!!!");
                break;
            default:
                break;
        }
    }

    /**
     * Example: code "abc" gives AccessTokenUrl + "abc&grant_type=authorization_code". onError is
     * empty, so a network failure stops the chain with no message. On success the three static
     * tokens are stored and the refresh step starts.
     */
    private void WXGetAccessToken() {
        //拼接URL
        String getAccessTokenUrl = AccessTokenUrl
                + wechatCode
                + "&grant_type=authorization_code";


        OkHttpUtils.get().url(getAccessTokenUrl).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // A response without refresh_token, access_token or openid throws
                    // JSONException. The exception is only printed, so the chain stops here.
                    JSONObject object = new JSONObject(response);
                    refresh_token = object.getString("refresh_token");
                    access_token = object.getString("access_token");
                    openid = object.getString("openid");
                    MyApplication.user.setOpenId(openid);
                    Log.d(TAG, "openid: " + openid);
                    WXGetRefreshAccessToken();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Swaps the refresh token for a fresh access token and open id. When isWechatCash is true on
     * the user, the WeChat account is only being bound: the screen toasts and finishes, with no
     * profile fetch and no server sign-in.
     */
    private void WXGetRefreshAccessToken() {
        //拼接URL
        String getRefresh_tokenUrl = Refresh_tokenUrl + refresh_token;
        OkHttpUtils.get().url(getRefresh_tokenUrl).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    access_token = object.getString("access_token");
                    openid = object.getString("openid");
                    MyApplication.user.setOpenId(openid);
                    if (MyApplication.user.isWechatCash()) {//如果有此user信息，直接绑定跳转
                        toast("绑定微信号成功！");
                        finish();
                    } else {
                        WXGetUserInfo(access_token, openid);
                        Log.d(TAG, "openid: " + openid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The parameters shadow the static access_token and openid fields. Callers pass the values
     * that the refresh step just stored.
     */
    private void WXGetUserInfo(String access_token, String openid) {
        //拼接URL
        String getUserInfoUrl = UserInfoUr + access_token + "&openid=" + openid;


        OkHttpUtils.get().url(getUserInfoUrl).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                Log.d(TAG, "WXGetUserInfo.onResponse3: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    MyApplication.user.setOpenId(object.getString("openid"));
                    String nickName = object.getString("nickname");
                    String headimgurl = object.getString("headimgurl");
                    // A headimgurl shorter than 8 characters is treated as no portrait and
                    // replaced with an empty string. For example, a 5-character value becomes "".
                    if (headimgurl.length() < 8) {
                        headimgurl = "";
                    }
                    wechatLoginInPost(nickName, headimgurl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on its own thread with HttpURLConnection because Android does not allow network I/O on
     * the main thread. It sends one form field, jsonString, whose value is an object literal.
     * Results go back through the handler or through a direct startActivity.
     */
    private void wechatLoginInPost(final String nickName, final String headimgurl) {

        new Thread() {
            public void run() {
                try {
                    URL url = new URL("http://203.0.113.10:8080/IntegralShop/user/sign");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream os = conn.getOutputStream();
                    // 昵称需转义后才能放入表单中的JSON串
                    String nick = nickName == null ? null : URLEncoder.encode(
                            nickName.replace("\\", "\\\\").replace("\"", "\\\""), "utf-8");
                    String params = "";
                    //{wxid:'123',lon:221.2,lat:11.1,nick:'nick',portrait:'xxx',uuid:'xxx'}
                    if (headimgurl.length() < 8 && nickName != null) {
                        params =
                                "jsonString=" +
                                        "{wxid:'" + MyApplication.user.getOpenId() +
                                        "',lon:" + MyApplication.user.getLongtitude() +
                                        ",lat:" + MyApplication.user.getLatitude() +
                                        ",nick:\"" + nick +
                                        "\",portrait:\"" + headimgurl +
                                        "\",uuid:'" + getMyUUID() +
                                        "'" +
                                        "}";
                    } else if (nickName == null) {
                        params =
                                "jsonString=" +
                                        "{wxid:'" + MyApplication.user.getOpenId() +
                                        "',lon:" + MyApplication.user.getLongtitude() +
                                        ",lat:" + MyApplication.user.getLatitude() +
                                        ",portrait:\"" + headimgurl +
                                        "\",uuid:'" + getMyUUID() +
                                        "'" +
                                        "}";
                    } else {
                        params =
                                "jsonString=" +
                                        "{wxid:'" + MyApplication.user.getOpenId() +
                                        "',lon:" + MyApplication.user.getLongtitude() +
                                        ",lat:" + MyApplication.user.getLatitude() +
                                        ",nick:\"" + nick +
                                        "\",portrait:\"" + headimgurl +
                                        "\",uuid:'" + getMyUUID() +
                                        "'" +
                                        "}";
                    }

                    Log.i(TAG, "params=" + params);

                    // The body is written as UTF-8. getResponseCode below then sends the request
                    // and waits for the status.
                    os.write(params.getBytes("utf-8"));
                    os.flush();
                    Log.i(TAG, "os.flush()=" + params);
                    // 如果没有异常，则连接正常
                    if (conn.getResponseCode() == 200 && NetUtil.isNetworkAvailable(WXEntryActivity.this)) {
                        InputStream is = conn.getInputStream();
                        String result = HttpRequestUtil.streamToStr(is); // 调用自定义的流转字符串方法
                        // 得到返回的字符串
                        JSONObject jo = new JSONObject(result);
                        String status = jo.getString("status");
                        Log.i(TAG, "status=" + status);
                        // status is compared as the string "200", separate from the HTTP code. Any
                        // other value is shown as a wrong username or password.
                        if (status.equals("200")) {
                            // 如果登录成功则获取uid保存
                            JSONObject object = jo.getJSONObject("data");
                            // A data object that has the "new" key marks an account seen for the
                            // first time. The profile, device uuid and location go to
                            // ReferenceActivity with type "wxid" instead of completing login here.
                            if (object.has("new")) {
                                Intent intent = new Intent(WXEntryActivity.this, ReferenceActivity.class);
                                intent.putExtra("nickName", nickName);
                                intent.putExtra("portrait", headimgurl);
                                intent.putExtra("uuid", getMyUUID());
                                intent.putExtra("lon", MyApplication.user.getLongtitude());
                                intent.putExtra("lat", MyApplication.user.getLatitude());
                                intent.putExtra("type", "wxid");
                                startActivity(intent);
                                finish();
                            } else {
                                // uid and token are required; a missing one throws JSONException,
                                // which is only printed. portrait, nick and vid are copied only
                                // when present.
                                String uid = object.getString("uid");
                                MyApplication.user.setUserId(uid);
                                app.saveToken(object.getString("token"));
                                if (object.has("portrait")) {
                                    MyApplication.user.setMyPortraitUrl(object.getString("portrait"));
                                }
                                if (object.has("nick")) {
                                    MyApplication.user.setNickname(object.getString("nick"));
                                }
                                if (object.has("vid")) {
                                    MyApplication.user.setVid(object.getString("vid"));
                                }
                                Message message = new Message();
                                message.what = QQLOGINSUCCESS;
                                message.obj = uid;
                                handler.sendMessage(message);
                            }
                        } else {
                            handler.sendEmptyMessage(LOGIN_FAILED);
                        }
                    } else {
                        handler.sendEmptyMessage(WEBCONNECTION_FAILED);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    handler.sendEmptyMessage(WEBCONNECTION_FAILED);
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void cleanPhoneandPwd() {
        et_phonenum.setText("");
        et_pwd.setText("");
    }

    /**
     * Only request code 10100 is handled. With result 10101 the data goes to
     * Tencent.handleResultData, which reports to loginListener. The superclass is called only
     * inside that branch, so other request codes never reach BaseActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10100) {
            if (resultCode == 10101) {
                Tencent.handleResultData(data, loginListener);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Logs out the QQ session before the superclass tears down the activity.
        if (mTencent != null) {
            mTencent.logout(this);
        }
        super.onDestroy();
    }

    /**
     * Builds a device id from the Android ID, the device id and the SIM serial. Each is prefixed
     * with "" so a null becomes the text "null" and hashCode cannot throw. getDeviceId and
     * getSimSerialNumber need READ_PHONE_STATE, and the same inputs always give the same UUID.
     */
    private String getMyUUID() {
        final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The most significant half is the Android ID hash. The least significant half is the
        // device hash shifted up 32 bits, ORed with the serial hash. That int is sign-extended, so
        // a serial hash of -1 gives all 64 low bits set whatever the device hash is.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        Log.d("TAG", "uuid=" + uniqueId);
        return uniqueId;
    }

    /**
     * Shared by both permission helpers, so a result callback cannot tell which one asked.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;

    /**
     * Checks READ_PHONE_STATE, the permission getMyUUID needs. It returns false once a request is
     * shown; the user's answer arrives later in the activity's permission callback, so the caller
     * must try again then.
     */
    private boolean requestStorage(Activity activity) {
        if (afterM()) {// 版本检测
            int storagePermission = activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                // 尚未获得权限则申请
                activity.requestPermissions(
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        REQUEST_CODE_ASK_PERMISSIONS);
                // 参数一是要请求的权限列表,参数二是请求码
                return false;
            }
            return true;
        } else {
            return true;
        }

    }

    //先申请定位、存储和电话状态权限，都已获得后再申请相机权限
    private boolean requestMap(Activity activity) {
        // It returns true only when all five permissions are granted, or below API 23. Each false
        // return means a request dialog was started.
        if (afterM()) {// 版本检测
            List<String> permissionsList = new ArrayList<>();
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (permissionsList.size() != 0) {
                //申请权限
                activity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_PERMISSIONS);
                return false;
            } else {
                int storagePermission = activity.checkSelfPermission(Manifest.permission.CAMERA);
                if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                    // 尚未获得权限则申请
                    activity.requestPermissions(
                            new String[]{Manifest.permission.CAMERA},
                            REQUEST_CODE_ASK_PERMISSIONS);
                    // 参数一是要请求的权限列表,参数二是请求码
                    return false;
                }
                return true;
            }
        } else {
            return true;
        }

    }

    /**
     * True from API 23 (M), the first level where checkSelfPermission and requestPermissions exist
     * on Activity and permissions are granted at run time.
     */
    private boolean afterM() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        } else {
            return false;
        }
    }


}
