/*
 * Shows an agency contract fetched from the server in a WebView and, once the user agrees, takes
 * them through paying the contract fee by Alipay or WeChat Pay. initPost loads the contract HTML
 * into init. The header's agree button calls agree, which fetches the fee and opens a confirmation
 * dialog whose positive button shows the contractDialog built in initView. Picking a payment row
 * sets isWechat and calls alipayRecharge, which requests an order and stores either the WeChat
 * fields in order or the Alipay order string before posting ALIPAY_SUCCESS. The handler then
 * launches the chosen SDK from that shared state, and a successful Alipay result ends the activity
 * with result code 100.
 */
package com.teldaren.integralmall.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.Order;
import com.teldaren.integralmall.entity.PayResult;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are shared between network callbacks, dialog clicks and the handler, so fee, type,
 * isWechat and the stored order data must be set before ALIPAY_SUCCESS is handled.
 */
public class NormalAgencyActivity extends BaseActivity {

    /**
     * Reset to false after a WeChat request is handed off and after every Alipay result.
     */
    private boolean isPayEnding;
    // 支付宝
    private static final int ALIPAY_SDK_PAY_FLAG = 500;
    /**
     * Despite its name, this is posted by alipayRecharge when the server creates an order for
     * either channel; the handler then picks WeChat or Alipay from isWechat.
     */
    private static final int ALIPAY_SUCCESS = 300; // 支付宝支付成功标志位
    private static final String TAG = "NormalAgencyActivity"; // tag
    private static final int GETWALLETCOUNTSUCCESS = 400; // 获取余额成功
    private static final int SENDVERIFICATION_SUCCESS = 200; // 发送验证码成功
    /**
     * Posted with no obj when a WeChat order response lacks out_trade_no.
     */
    private static final int SENDVERIFICATION_FAILED = 100; // 发送验证码失败
    private static final int WEBCONNECTION_FAILED = 101; // 网络连接错误
    private View headerView;
    /**
     * Set by the dialog row click before the request is built; the response callback reads it
     * again to decide which fields to parse, so it must not change until the response arrives.
     */
    private boolean isWechat;
    /**
     * Filled only on the WeChat path in alipayRecharge's callback and read by the handler to build
     * the PayReq.
     */
    private Order order;
    /**
     * Agency type from the launching intent; sent as "type" in agree and as "agencyType" in the
     * pay request.
     */
    private int type;
    /**
     * The server's orderStr, passed unchanged to PayTask.pay.
     */
    private String alipayOrder;
    /**
     * Shown as a long toast when message 999 arrives.
     */
    private String dataString;
    private IWXAPI api;
    private String order_id;
    private WebView webView;
    /**
     * Contract fee as a string from agree's response; empty until then, and inserted unquoted into
     * the pay request.
     */
    private String fee = "";
    /**
     * Built once in initView and reused; shown from the positive button of agree's confirmation
     * dialog.
     */
    private AlertDialog contractDialog;
    private EditText et_money;
    private MyApplication app;

    // 支付完成后返回结果并关闭此页面
    private void jump() {
        // Code 100 is the same code onActivityResult treats as completion, and the launching
        // intent is returned as the data.
        Intent intent = getIntent();
        setResult(100, intent);
        finish();
    }

    /**
     * A Handler built without a Looper binds to the creating thread, here the main thread, so
     * messages from the pay thread and network callbacks run their UI work there.
     */
    private Handler handler = new Handler() {

        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {


                case ALIPAY_SUCCESS:
                    Log.i("NormalAgencyActivity", "充值成功！");
                    if (isWechat) {
                        Log.d("NormalAgencyActivity", "微信: ");
                        Log.i("Charge", "订单号获取成功！");
                        api = WXAPIFactory.createWXAPI(NormalAgencyActivity.this, "YOUR_WECHAT_APP_ID");
                        // Registration happens on every payment, before sendReq, with the same
                        // fixed id that is put in req.appId.
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        PayReq req = new PayReq();
                        // 商户注册的id
                        req.appId = "YOUR_WECHAT_APP_ID";
                        // Each field is copied unchanged from the server response parsed in
                        // alipayRecharge.
                        req.partnerId = order.getPartnerid();
                        req.prepayId = order.getPrepay_id();
                        req.nonceStr = order.getNoncestr();
                        req.timeStamp = order.getTimestamp();
                        req.packageValue = order.getOrder_package();
                        req.sign = order.getPay_sign();
                        req.extData = "app data"; // optional
                        // Hands off to the WeChat app; its outcome does not come back through this
                        // handler, so the page stays open.
                        api.sendReq(req);// 发出请求
                        isPayEnding = false;
                        // Marks on the static user that a WeChat agency payment was started;
                        // initView resets this flag each time the page is created.
                        MyApplication.user.setAgencyWechatPay(true);
                    } else {
                        Log.d("NormalAgencyActivity", "支付宝: ");

                        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new
                        // thread; true asks the SDK to show its loading indicator.
                        final Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {

                                PayTask alipay = new PayTask(NormalAgencyActivity.this);

                                String result = alipay.pay(alipayOrder, true);

                                // The result is posted back rather than handled here so the toasts
                                // and finish run on the main thread.
                                Message msg = new Message();
                                msg.what = ALIPAY_SDK_PAY_FLAG;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                    break;

                case SENDVERIFICATION_FAILED:
                    // A null obj, as sent when out_trade_no is missing, gives a generic retry
                    // message; the text "error" maps to a send-failure message, and any other text
                    // is shown as is.
                    if (msg.obj == null) {
                        Toast.makeText(NormalAgencyActivity.this, "充值失败，请重新充值", Toast.LENGTH_SHORT).show();
                    } else {
                        if (msg.obj.toString().equals("error")) {
                            Toast.makeText(NormalAgencyActivity.this, "发送异常！",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(NormalAgencyActivity.this, msg.obj + "",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;


                case WEBCONNECTION_FAILED:
                    Toast.makeText(NormalAgencyActivity.this,
                            " ", Toast.LENGTH_SHORT)
                            .show();
                    Log.i("TAG", "ServerError");
                    break;

                // Ends the page with the same result code 100 as jump.
                case SENDVERIFICATION_SUCCESS:
                    Log.i("TAG", "获取余额成功！");
                    Intent intent = getIntent();
                    setResult(100, intent);
                    finish();
                    break;


                case 999:
                    Toast.makeText(NormalAgencyActivity.this, dataString, Toast.LENGTH_LONG).show();
                    break;

                case ALIPAY_SDK_PAY_FLAG: {
                    Log.i("Charge", "payResult=" + msg.obj);

                    // PayResult parses the raw SDK string, and only its resultStatus decides the
                    // branch below.
                    PayResult payResult = new PayResult((String) msg.obj);

                    // 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    Log.i("Charge", "resultStatus=" + resultStatus);

                    // Only "9000" closes the page through jump; "6001" and "8000" get their own
                    // messages and, like any other status, leave the page open so the user can pay
                    // again.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(NormalAgencyActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Log.i("Charge", "支付成功=" + resultStatus);
                        // 返回结果并关闭此页面
                        jump();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(NormalAgencyActivity.this, "用户取消", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(NormalAgencyActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        Log.i("Charge", "支付结果确认中=" + resultStatus);
                        // Both a Toast and toast() are issued here, so two messages appear.
                        toast("支付结果确认中,请稍后");
                    } else {
                        Toast.makeText(NormalAgencyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        Log.i("Charge", "支付失败=" + resultStatus);
                        toast("支付失败");
                    }
                    // Reached for every status, success or not.
                    isPayEnding = false;
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initHeaderView because the header setup uses headerView found
        // there; the contract request goes last and its response arrives asynchronously.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_agency);
        initView();
        initHeaderView();
        initPost();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initPost() {
        Log.d(TAG, "checkContract: ");
        // Posts with no parameters; on status 200 with data.contractInfo the HTML goes to init. A
        // 200 without contractInfo leaves the WebView empty with no message, a non-200 shows a
        // toast, and network or parse errors are only logged.
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/agency/checkContract")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError: +e" + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.d(TAG, "checkContract.onResponse: +response" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws JSONException if status is missing, which is caught
                            // below and only printed.
                            if (jsonObject.getString("status").equals("200")) {
                                Log.d(TAG, "onResponse: 200");
                                if (jsonObject.getJSONObject("data").has("contractInfo"))
                                {
                                    Log.d(TAG, "content: "+jsonObject.getJSONObject("data").getString("contractInfo"));
                                    init(jsonObject.getJSONObject("data").getString("contractInfo"));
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

    @SuppressLint("SetJavaScriptEnabled")
    private void init(String data) {
        // The WebView is looked up only when the contract arrives, not in initView.
        webView = (WebView) findViewById(R.id.webview_normalAgency);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.loadData(data,
                "text/html; charset=UTF-8", null);
        webView.getSettings().setJavaScriptEnabled(true);
        // Returning true after loadUrl keeps followed links inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

    }


    private void initHeaderView() {
        // The back image only finishes the activity, without setting a result.
        setHeaderTitle(headerView, "申请成为代理商", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right-side "同意" title is the only entry point to the payment flow.
        setHeaderTitle(headerView, R.color.white, "同意", ActionBarConstant.Position.RIGHT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree();
            }
        });
    }

    private void agree() {
        // A failing put only prints the error, so the request is still sent with whatever fields
        // were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("uid", MyApplication.user.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On status 200 the fee is read from data.pay and the user is asked to confirm; otherwise
        // the server's info text is shown, and a missing field throws and is only printed.
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/agency/agreess")
                .addParams("jsonString", jsonObject.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError: +e" + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.d(TAG, "onResponse: +response" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equals("200")) {
                                Log.d(TAG, "onResponse: 200");
                                // The fee stays a string, for example a pay value of "99" is shown
                                // as "合同费用为99元人民币…" and later sent as pay:99.
                                fee = jsonObject.getJSONObject("data").getString("pay");
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(NormalAgencyActivity.this);
                                builder.setTitle("确认支付");
                                builder.setMessage("合同费用为"+fee+"元人民币，是否同意支付，成为服务商？");
                                // A null listener just dismisses the dialog, so the payment-method
                                // dialog is not shown.
                                builder.setNegativeButton("放弃",null);
                                builder.setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Opens the payment-method dialog; nothing is charged
                                        // until a row is picked there.
                                        contractDialog.show();
                                    }
                                });
                                builder.show();
                            } else {
                                toast(jsonObject.getString("info"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    private void initView() {
        // Defaults to 0 when the intent has no "type" extra.
        type = getIntent().getIntExtra("type",0);
        headerView = findViewById(R.id.headerview);
        // Clears the WeChat-payment flag each time the page is created.
        MyApplication.user.setAgencyWechatPay(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        contractDialog = builder.create();
        View v = View.inflate(this, R.layout.dialog_agency, null);
        // Zero spacing lets the inflated layout fill the dialog.
        contractDialog.setView(v, 0, 0, 0, 0);
        // 选择支付宝支付
        final LinearLayout layoutAlipay = (LinearLayout) v.findViewById(R.id.layout_dialog_confirmorder_alipay);
        layoutAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both rows call the same method and differ only in isWechat, which must be set
                // first because the request is built from it.
                isWechat = false;
                alipayRecharge();
                // The dialog closes at once, before the server responds.
                contractDialog.dismiss();
            }
        });
        // 选择微信支付
        final LinearLayout layoutWechat = (LinearLayout) v.findViewById(R.id.layout_dialog_confirmorder_wechat);
        layoutWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isWechat = true;
                alipayRecharge();
                contractDialog.dismiss();
            }
        });


    }

    private void alipayRecharge() {
        Log.d(TAG, "initPost: uid:'" + MyApplication.user.getUserId() + "',pay:" + fee);
        // Builds JSON-like text by concatenation, with type 1 for WeChat and 2 for Alipay; for
        // example uid u1, fee "99" and agency type 0 on WeChat give
        // {uid:'u1',type:1,pay:99,agencyType:0}.
        String params = null;
        if (isWechat) {
            params = "{uid:'" + MyApplication.user.getUserId() + "',type:1,pay:" + fee +",agencyType:"+type+ "}";

        } else {
            params = "{uid:'" + MyApplication.user.getUserId() + "',type:2,pay:" + fee +",agencyType:"+type+"}";
        }
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/agency/agencyPay")
                .addParams("jsonString", params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "payOrdersByIntegral.onError: " + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "payOrdersByIntegral.onResponse: " + response);
                        try {
                            Log.d(TAG, "onResponse: +response" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // Defaults to "error" so a non-200 response without info still shows a
                            // toast.
                            String info = "error";
                            if (jsonObject.has("info")) {
                                info = jsonObject.getString("info");
                            }
                            if (status.equals("200")) {
                                // Without data nothing is stored, yet ALIPAY_SUCCESS is still
                                // posted below and the handler uses whatever order or alipayOrder
                                // already holds.
                                if (jsonObject.has("data")) {

                                    JSONObject data = jsonObject.getJSONObject("data");
                                    Log.i(TAG, "!isWechat=" + (!isWechat));
                                    if (isWechat) {
                                        // out_trade_no is the one required WeChat field; without
                                        // it a failure is posted and the method returns before
                                        // ALIPAY_SUCCESS.
                                        if (!data.has("out_trade_no")) {
                                            handler.sendEmptyMessage(SENDVERIFICATION_FAILED);
                                            return;
                                        }
                                        order = new Order();
                                        order_id = data.getString("out_trade_no");
                                        order.setOrder_id(order_id);
                                        // Also kept on the static MyApplication.user, so the order
                                        // id remains after this activity finishes.
                                        MyApplication.user.setOrder_id(order_id);
                                        // appid falls back to the fixed id; the remaining fields
                                        // are optional and stay unset on the order when absent.
                                        if (data.has("appid")) {
                                            order.setAppid(data.getString("appid"));
                                        } else {
                                            order.setAppid("YOUR_WECHAT_APP_ID");
                                        }
                                        if (data.has("noncestr")) {
                                            order.setNoncestr(data.getString("noncestr"));
                                        }
                                        if (data.has("package")) {
                                            order.setOrder_package(data.getString("package"));
                                        }
                                        if (data.has("partnerid")) {
                                            order.setPartnerid(data.getString("partnerid"));
                                        }

                                        if (data.has("sign")) {
                                            order.setPay_sign(data.getString("sign"));
                                        }
                                        if (data.has("prepay_id")) {
                                            order.setPrepay_id(data.getString("prepay_id"));
                                        }
                                        if (data.has("timestamp")) {
                                            order.setTimestamp(data.getString("timestamp"));
                                        }
                                        Log.i(TAG, "order=" + order.toString());
                                    } else {
                                        // getString throws if orderStr is missing; the exception
                                        // is caught and only printed, so no message is posted.
                                        alipayOrder = data.getString("orderStr");
                                    }
                                }
                                // Posting to the handler moves the SDK launch onto the main
                                // thread, where the handler branches on isWechat.
                                handler.sendEmptyMessage(ALIPAY_SUCCESS);
                                Log.i(TAG, "handler SUCCESS");
                            } else {
                                toast(info);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child activity returning 100 makes this page finish with 100 as well, passing
        // completion back to its own caller; other result codes are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("TTTTt", "Aaaaaaaaaaaaaaaa");
        if (resultCode == 100) {
            Intent intent = getIntent();
            setResult(100, intent);
            this.finish();
        }
    }


}
