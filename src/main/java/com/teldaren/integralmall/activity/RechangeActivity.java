/*
 * Lets the signed-in user top up a balance. On creation it fetches the usable balance and a list
 * of notice lines from the server, and the pay button asks for an amount and a payment channel.
 * The chosen channel sets isWechat, then a background thread posts the deposit request in
 * alipayRecharge, stores the returned order data in order or alipayOrder, and signals the
 * main-thread handler. The handler either sends a WeChat PayReq built from order or starts another
 * thread running the Alipay PayTask. That task's result comes back to the handler as
 * ALIPAY_SDK_PAY_FLAG and, on success, opens PaymentSuccessActivity through jump.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import com.teldaren.integralmall.utils.HttpRequestUtil;
import com.teldaren.integralmall.utils.NetUtil;
import com.teldaren.integralmall.widget.ActionSheetDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RechangeActivity extends BaseActivity {
    private static final String TAG = "RechangeActivity";
    /**
     * Amount typed by the user, read once when building the deposit request and again in jump, so
     * the success screen shows whatever text is still in the field.
     */
    private EditText et_money;
    /**
     * Created anew each time a WeChat order is dispatched from the handler.
     */
    private IWXAPI api;
    /**
     * Filled from the "businessId" extra in initIntent, defaulting to 0 when the extra is absent.
     */
    private int businessId;
    private View headerView;
    /**
     * Order string taken from the deposit response's data.orderStr and handed unchanged to
     * PayTask.pay.
     */
    private String alipayOrder;
    private String order_id;
    /**
     * Filled by alipayRecharge on the WeChat path and read by the handler's ALIPAY_SUCCESS branch,
     * so it must be assigned before that message is sent.
     */
    private Order order;
    private MyApplication app;

    /**
     * True after the WeChat sheet item is picked and false after the Alipay one; it selects
     * payType 1 or 2 in the request body and the branch taken in ALIPAY_SUCCESS.
     */
    private boolean isWechat;

    /**
     * Reset to false after a WeChat request is sent and after any Alipay result is handled.
     */
    private boolean isPayEnding;

    /**
     * The constants below are msg.what codes for handler; the code 999 is also handled but has no
     * constant.
     */
    private static final int SENDVERIFICATION_FAILED = 100;
    private static final int WEBCONNECTION_FAILED = 101;
    private static final int ALIPAY_SUCCESS = 300;
    private static final int ALIPAY_SDK_PAY_FLAG = 500;
    private static final int GETWALLETCOUNTSUCCESS = 400;
    private String dataString;
    private static final int SENDVERIFICATION_SUCCESS = 200;
    /**
     * Constructed on the main thread together with the activity, so handleMessage runs there;
     * background threads post to it to show toasts or start a payment SDK.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 999:
                    Toast.makeText(RechangeActivity.this, dataString, Toast.LENGTH_LONG).show();
                    break;

                case SENDVERIFICATION_SUCCESS:

                    Log.i("TAG", "获取余额成功！");
                    break;


                case SENDVERIFICATION_FAILED:
                    // obj is null when alipayRecharge sent an empty message for a missing
                    // out_trade_no; otherwise it carries the server's info text, or the string
                    // "error" when the response had no info key.
                    if (msg.obj == null) {
                        Toast.makeText(RechangeActivity.this, "充值失败，请重新充值", Toast.LENGTH_SHORT).show();
                    } else if (!msg.obj.toString().equals("error")) {
                        Toast.makeText(RechangeActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RechangeActivity.this, "发送异常！", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case WEBCONNECTION_FAILED:
                    Toast.makeText(RechangeActivity.this, " ", Toast.LENGTH_SHORT).show();
                    Log.i("TAG", "ServerError");
                    break;

                case ALIPAY_SDK_PAY_FLAG: {
                    Log.i("Charge", "payResult=" + msg.obj);
                    // msg.obj is the raw string returned by PayTask.pay, from which PayResult
                    // extracts the status code.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    Log.i("Charge", "resultStatus=" + resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(RechangeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Log.i("Charge", "支付成功=" + resultStatus);
                        //SUCCESS
                        jump();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(RechangeActivity.this, "用户取消", Toast.LENGTH_SHORT).show();
                    } else {
                        // 8000 only shows a pending-confirmation toast and, unlike 9000, does not
                        // open the success screen.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(RechangeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                            Log.i("Charge", "支付结果确认中=" + resultStatus);

                        } else {
                            // 其他值判断为支付失败，包括系统返回的错误
                            Toast.makeText(RechangeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            Log.i("Charge", "支付失败=" + resultStatus);

                        }

                    }

                    // Reached for every result status, including success and cancel.
                    isPayEnding = false;
                    break;
                }

                case ALIPAY_SUCCESS:
                    Log.i(TAG, "充值成功！");
                    // Both channels arrive here only after a deposit response with status "200";
                    // isWechat decides which SDK is used.
                    if (isWechat) {
                        Log.d(TAG, "微信: ");
                        Log.i("Charge", "订单号获取成功！");
                        //把APP_ID 换成你自己的。
                        api = WXAPIFactory.createWXAPI(RechangeActivity.this, "YOUR_WECHAT_APP_ID");
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        // Every field except appId and extData comes from order as parsed in
                        // alipayRecharge; keys missing from the response leave the matching Order
                        // field unset.
                        PayReq request = new PayReq();
                        request.appId = "YOUR_WECHAT_APP_ID";
                        request.partnerId = order.getPartnerid();
                        request.prepayId = order.getPrepay_id();
                        request.nonceStr = order.getNoncestr();
                        request.timeStamp = order.getTimestamp();
                        request.packageValue = order.getOrder_package();
                        request.sign = order.getPay_sign();
                        request.extData = "app data"; // optional
                        api.sendReq(request);
                        isPayEnding = false;
                    } else {
                        Log.d(TAG, "支付宝: ");
                        // PayTask.pay blocks until the payment flow ends, so it runs on its own
                        // thread, and its result is routed back through handler as
                        // ALIPAY_SDK_PAY_FLAG.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(RechangeActivity.this);
                                String result = alipay.pay(alipayOrder, true);
                                Message msg = new Message();
                                msg.what = ALIPAY_SDK_PAY_FLAG;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }

                        };
                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                    break;


                default:
                    break;
            }
        }

        ;
    };

    /**
     * Called only for result status 9000; it passes type "voucher" and the amount text as extras.
     */
    private void jump() {

        Intent i = new Intent(RechangeActivity.this, PaymentSuccessActivity.class);
        i.putExtra("type", "voucher");
        i.putExtra("money", et_money.getText().toString());
        jumpTo(i, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechange);
        initIntent();
        initView();
        initHeaderView();
        initPost();
        initPostInfo();

    }

    private void initPostInfo() {
        Log.d(TAG, "initPostInfo: ");

        // Expects {status, data:{info:[...]}} and joins the info items with ",\n" between them, so
        // ["a","b","c"] becomes "a,\nb,\nc" with no trailing separator.
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/main/clickDepositList")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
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
                            String status = object.getString("status");
                            Log.i(TAG, "response=" + response);
                            // Status is compared as a string; any value other than "200" shows a
                            // busy toast, and malformed JSON is only printed.
                            if (status.equals("200")) {
                                JSONObject data = object.getJSONObject("data");
                                if (data.has("info")) {
                                    TextView tvInfo = (TextView) findViewById(R.id.tv_rechange_attentionInfo);

                                    String attInfo="";
                                    for (int i=0;i<data.getJSONArray("info").length();i++){
                                        if (i==data.getJSONArray("info").length()-1){
                                            attInfo=attInfo+data.getJSONArray("info").get(i).toString();
                                        }else {
                                            attInfo=attInfo+data.getJSONArray("info").get(i).toString()+",\n";
                                        }

                                    }
                                    tvInfo.setText(attInfo);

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

    private void initPost() {
        Log.d(TAG, "initPost: uid:\"" + MyApplication.user.getUserId() + "\",page:1,rows:10");
        // Posts the user id as a jsonString form parameter and shows data.usePresenter as a double
        // followed by 元, so 12 is displayed as "12.0元".
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/main/myWallet")
                .addParams("jsonString", "{uid:\"" + MyApplication.user.getUserId() + "\"}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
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
                            String status = object.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {
                                JSONObject data = object.getJSONObject("data");
                                if (data.has("usePresenter")) {
                                    TextView textView = (TextView) findViewById(R.id.tv_rechange_money);
                                    textView.setText(data.getDouble("usePresenter")+"元");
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

    private void initIntent() {
        Intent i = getIntent();
        if (i != null) {
            Log.d(TAG, "initIntent: " + businessId);
            businessId = i.getIntExtra("businessId", 0);
        }
    }

    /**
     * Wires the pay button; the amount is only checked for emptiness here and is sent to the
     * server as typed.
     */
    private void initView() {

        View decorView = getWindow().getDecorView();
        headerView = findViewById(R.id.headerview);

        et_money = (EditText) find(decorView, R.id.et_paying_money);


        Button btn_pay = (Button) find(decorView, R.id.btn_paying_pay);

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(et_money.getText())) {
                    toast("输入金额不能为空");
                } else {
                    // The sheet cannot be dismissed by back or an outside touch, so the user must
                    // pick a channel or use the sheet's own controls.
                    new ActionSheetDialog(RechangeActivity.this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                            .addSheetItem("支付宝", ActionSheetDialog.SheetItemColor.Orange,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            // isWechat is assigned before the thread starts so
                                            // that alipayRecharge and the later handler branch
                                            // both see the chosen channel.
                                            isWechat = false;
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    alipayRecharge();
                                                }
                                            }).start();
                                        }
                                    }).addSheetItem("微信", ActionSheetDialog.SheetItemColor.Orange,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    isWechat = true;
                                    // Both sheet items run the same request method; only isWechat
                                    // distinguishes them.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            alipayRecharge();
                                        }
                                    }).start();
                                }
                            }).show();
                }

            }
        });

    }

    /**
     * 充值
     */
    private void alipayRecharge() {
        // Runs on a background thread with a blocking HttpURLConnection POST. Parsing requires
        // HTTP 200 and an available network. Status "200" stores the order data and then sends
        // ALIPAY_SUCCESS. Any other status sends SENDVERIFICATION_FAILED with the info text.
        // Encoding, I/O or JSON errors, and a failed HTTP or network check, send
        // WEBCONNECTION_FAILED.
        try {
            URL url = new URL("http://203.0.113.10:8080/IntegralShop/main/deposit");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            String params;
            // The entered amount is JSON-quoted and the whole value form-encoded
            if (isWechat) {
                // For user id u1 and amount 10 the body before form encoding is
                // {uid:"u1",payType:1,price:"10"}; the Alipay branch differs only in payType:2.
                params = "jsonString=" + URLEncoder.encode("{uid:\"" + MyApplication.user.getUserId() + "\",payType:" + 1 + ",price:" + JSONObject.quote(et_money.getText().toString()) + "}", "utf-8");
            } else {
                params = "jsonString=" + URLEncoder.encode("{uid:\"" + MyApplication.user.getUserId() + "\",payType:" + 2 + ",price:" + JSONObject.quote(et_money.getText().toString()) + "}", "utf-8");
            }
            Log.i(TAG, "params=" + params);
            os.write(params.getBytes("utf-8"));
            os.flush();
            // HttpURLConnection.getInputStream throws an IOException for error status codes, so
            // those responses end in the IOException catch rather than the code check below.
            InputStream is = conn.getInputStream();
            String result = HttpRequestUtil.streamToStr(is);
            Log.i(TAG, "conn=" + conn.getResponseCode());
            Log.i(TAG, "result=" + result);
            // The body has already been read by this point, so these checks only decide whether it
            // is parsed.
            if (conn.getResponseCode() == 200 && NetUtil.isNetworkAvailable(this)) {
                JSONObject object = new JSONObject(result);
                String status = object.getString("status");
                String info = "error";
                if (object.has("info")) {
                    info = object.getString("info");
                }
                if (status.equals("200")) {

                    if (object.has("data")) {
                        JSONObject data = object.getJSONObject("data");
                        Log.i(TAG, "!isWechat=" + (!isWechat));

                        if (isWechat) {
                            // Without out_trade_no the WeChat path stops with an empty failure
                            // message, which the handler turns into the generic recharge-failed
                            // toast.
                            if (!data.has("out_trade_no")) {
                                handler.sendEmptyMessage(SENDVERIFICATION_FAILED);
                                return;
                            }
                            order = new Order();
                            order_id = data.getString("out_trade_no");
                            order.setOrder_id(order_id);
                            // The order id is also stored on the shared MyApplication.user, so it
                            // remains available after this activity finishes.
                            MyApplication.user.setOrder_id(order_id);
                            if (data.has("appid")) {
                                order.setAppid(data.getString("appid"));
                            } else {
                                // Falls back to the same app id string the handler uses for the
                                // WeChat API.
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
                            // The Alipay path requires data.orderStr; a missing key throws
                            // JSONException and is reported as a connection failure.
                            alipayOrder = data.getString("orderStr");

                        }
                    }
                    // Sent only after order or alipayOrder has been assigned, so the handler reads
                    // the values from this response.
                    handler.sendEmptyMessage(ALIPAY_SUCCESS);
                    Log.i(TAG, "handler SUCCESS");
                } else {
                    Message message = new Message();
                    message.what = SENDVERIFICATION_FAILED;
                    message.obj = info;
                    handler.sendMessage(message);
                }


            } else {
                handler.sendEmptyMessage(WEBCONNECTION_FAILED);
            }

        } catch (UnsupportedEncodingException e) {
            handler.sendEmptyMessage(WEBCONNECTION_FAILED);
            e.printStackTrace();
        } catch (IOException e) {
            handler.sendEmptyMessage(WEBCONNECTION_FAILED);
            e.printStackTrace();
        } catch (JSONException e) {
            handler.sendEmptyMessage(WEBCONNECTION_FAILED);
            e.printStackTrace();
        }
    }

    /**
     * Sets the centred title and a left back image that finishes the activity.
     */
    private void initHeaderView() {
        setHeaderTitle(headerView, "充值", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
