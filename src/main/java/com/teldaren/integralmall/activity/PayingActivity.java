/*
 * Collects an amount, lets the user choose Alipay or WeChat from an action sheet, places an order
 * on the server from a worker thread, then starts the chosen SDK payment. alipayRecharge posts the
 * order, stores the reply in order or alipayOrder, and reports only through handler messages, so
 * toasts and SDK launches run on the main thread. The isWechat flag is set by the sheet item
 * before the thread starts. The request builder, the reply parser and the ALIPAY_SUCCESS branch
 * all read it, so it fixes both the payType sent and which reply fields are used. An Alipay result
 * returns as an ALIPAY_SDK_PAY_FLAG message and opens the success screen only on status 9000.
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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面
 */
public class PayingActivity extends BaseActivity {

    private static final String TAG = "PayingActivity";

    /**
     * Message codes read by handler's switch; they need only be distinct from each other and from
     * the literal 999 case, and ALIPAY_SUCCESS (300) follows a successful server order for WeChat
     * as well as for Alipay.
     */
    private static final int SENDVERIFICATION_SUCCESS = 200;
    // 下单失败
    private static final int SENDVERIFICATION_FAILED = 100;
    // 支付宝支付结果
    private static final int ALIPAY_SDK_PAY_FLAG = 500;
    // 下单成功，发起支付
    private static final int ALIPAY_SUCCESS = 300;

    private View headerView;

    private EditText et_money;
    private IWXAPI api;
    /**
     * Read from the launching intent's "businessId" extra, 0 when absent, and sent with every
     * order request.
     */
    private int businessId;
    private boolean isPayEnding;

    private static final int GETWALLETCOUNTSUCCESS = 400;
    private static final int WEBCONNECTION_FAILED = 101;// 网络连接错误

    /**
     * true sends payType 1 and reads the WeChat prepay fields; false sends payType 2 and reads
     * orderStr.
     */
    private boolean isWechat;
    private MyApplication app;
    private String dataString;
    /**
     * The server's out_trade_no for the latest WeChat order, also copied onto MyApplication.user.
     */
    private String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first because initView and initHeaderView look up views inside
        // it.
        setContentView(R.layout.activity_paying);
        initIntent();
        initView();
        initHeaderView();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Log.d(TAG, "initIntent: " + businessId);
            businessId = intent.getIntExtra("businessId", 0);
        }
    }

    private void initView() {

        View decorView = getWindow().getDecorView();
        headerView = findViewById(R.id.headerview);
        et_money = (EditText) find(decorView, R.id.et_paying_money);
        Button btn_pay = (Button) find(decorView, R.id.btn_paying_pay);
        btn_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toast("立即支付");
                // Only emptiness is checked here; the text goes to the server unchanged as the
                // price string.
                if (TextUtils.isEmpty(et_money.getText())) {
                    toast("输入金额不能为空");
                } else {
                    new ActionSheetDialog(PayingActivity.this)
                            .builder()
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .addSheetItem("支付宝",
                                    ActionSheetDialog.SheetItemColor.Orange,
                                    new ActionSheetDialog.OnSheetItemClickListener() {

                                        @Override
                                        public void onClick(int which) {
                                            // The flag is written before the thread starts so
                                            // alipayRecharge reads the chosen channel; the network
                                            // call runs off the main thread because Android
                                            // forbids network I/O there.
                                            isWechat = false;
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    alipayRecharge();
                                                }
                                            }).start();
                                        }
                                    })
                            .addSheetItem("微信",
                                    ActionSheetDialog.SheetItemColor.Orange,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            isWechat = true;
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Both channels share the same server call and
                                                    // differ only in isWechat.
                                                    alipayRecharge();
                                                }
                                            }).start();
                                        }
                                    }).show();
                }
            }
        });



    }

    private String alipayOrder;

    /**
     * Built with the no-argument constructor on the main thread, so it uses that thread's looper
     * and lets worker threads hand results back for UI work.
     */
    private  Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SENDVERIFICATION_FAILED:
                    if (msg.obj != null) {
                        // "error" is the default info set when the server reply has no info field,
                        // so it gets a generic toast instead of the server text.
                        if (!(msg.obj.toString().equals("error"))) {
                            Toast.makeText(PayingActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(PayingActivity.this, "发送异常！", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // A null obj comes from the WeChat path where the reply lacks
                        // out_trade_no.
                        Toast.makeText(PayingActivity.this, "充值失败，请重新充值", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SENDVERIFICATION_SUCCESS:
                    Log.i("TAG", "获取余额成功！");
                    break;
                case ALIPAY_SUCCESS:
                    Log.i(TAG, "充值成功！");
                   // isWechat still holds the channel chosen in the sheet, and for WeChat order
                   // was filled from the server reply before this message was sent.
                   if (isWechat){
                       Log.d(TAG, "微信: ");
                       Log.i("Charge", "订单号获取成功！");
                       // IWXAPI 是第三方app和微信通信的openapi接口
                       api = WXAPIFactory.createWXAPI(PayingActivity.this, "YOUR_WECHAT_APP_ID");
                       // 将该app注册到微信
                       api.registerApp("YOUR_WECHAT_APP_ID");
                       // Every field except appId and extData is copied as received in the server
                       // reply, including the sign.
                       PayReq req = new PayReq();
                       req.appId = "YOUR_WECHAT_APP_ID";
                       req.partnerId = order.getPartnerid();
                       req.prepayId = order.getPrepay_id();
                       req.nonceStr = order.getNoncestr();
                       req.timeStamp = order.getTimestamp();
                       req.packageValue = order.getOrder_package();
                       req.sign = order.getPay_sign();
                       req.extData = "app data";
                       api.sendReq(req);

                       isPayEnding = false;
                   }else {
                       Log.d(TAG, "支付宝: ");
                       // PayTask.pay blocks until the Alipay flow ends, so it runs on its own
                       // thread and the result string comes back as an ALIPAY_SDK_PAY_FLAG
                       // message.
                       Runnable payRunnable = new Runnable() {

                           @Override
                           public void run() {
                               PayTask alipay = new PayTask(PayingActivity.this);
                               String result = alipay.pay(alipayOrder, true);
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
                case GETWALLETCOUNTSUCCESS:
                    break;
                case WEBCONNECTION_FAILED:
                    Toast.makeText(PayingActivity.this, " ", Toast.LENGTH_SHORT).show();
                    Log.i("TAG", "ServerError");
                    break;
                case ALIPAY_SDK_PAY_FLAG:
                    Log.i("Charge", "payResult=" + msg.obj);

                    // Only resultStatus is read from the parsed result.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知
                     */
                    String resultStatus = payResult.getResultStatus();
                    Log.i("Charge", "resultStatus=" + resultStatus);
                    // Trace: "9000" shows success and opens PaymentSuccessActivity; "6001" and
                    // "8000" only toast; any other value, including null, toasts failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayingActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Log.i("Charge", "支付成功=" + resultStatus);
                        jump();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(PayingActivity.this, "用户取消",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (TextUtils.equals(resultStatus, "8000")) {
                                Toast.makeText(PayingActivity.this, "支付结果确认中",
                                        Toast.LENGTH_SHORT).show();
                                Log.i("Charge", "支付结果确认中=" + resultStatus);
                            } else {
                                // 其他值判断为支付失败
                                Toast.makeText(PayingActivity.this, "支付失败",
                                        Toast.LENGTH_SHORT).show();
                                Log.i("Charge", "支付失败=" + resultStatus);

                            }
                        }
                    }

                    // Reached for every Alipay result, whatever its status.
                    isPayEnding = false;
                    break;
                case 999:
                    Toast.makeText(PayingActivity.this, dataString, Toast.LENGTH_LONG).show();
                    break;
            }
        }

    };
    private Order order;

    /**
     * Runs on a worker thread and sends a form body such as
     * jsonString={uid:"u1",payType:2,businessId:5,price:"10"} for user u1, business 5 and amount
     * 10 by Alipay.
     */
    private void alipayRecharge(){
        try {
            URL url = new URL("http://203.0.113.10:8080/IntegralShop/main/initUnifiedOrder");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            String params = "";
            if (isWechat){
                params = "jsonString={uid:\"" + MyApplication.user.getUserId() + "\",payType:1,businessId:" + businessId + ",price:\"" + et_money.getText().toString() +"\"}";
            }else {
                params = "jsonString={uid:\"" + MyApplication.user.getUserId() + "\",payType:2,businessId:" + businessId + ",price:\"" + et_money.getText().toString() +"\"}";
            }
            Log.i(TAG, "params=" + params);
            os.write(params.getBytes("utf-8"));
            os.flush();
            // HttpURLConnection throws IOException here for error status codes, which ends in the
            // WEBCONNECTION_FAILED catch below.
            InputStream is = conn.getInputStream();
            String result = HttpRequestUtil.streamToStr(is);
            Log.i(TAG, "conn=" + conn.getResponseCode());
            Log.i(TAG, "result=" + result);
            // A 200 reply is still treated as a connection failure when the device reports no
            // network.
            if (conn.getResponseCode() == 200 && NetUtil.isNetworkAvailable(PayingActivity.this)) {
                JSONObject object = new JSONObject(result);

                String status = object.getString("status");
                String info = "error";
                if (object.has("info")) {
                    info = object.getString("info");
                }
                // A non-200 status sends SENDVERIFICATION_FAILED carrying info, so the server's
                // message is what the user sees.
                if (status.equals("200")) {
                    if (object.has("data")){
                        JSONObject data = object.getJSONObject("data");
                        Log.i(TAG, "!isWechat="+!isWechat);
                        if (isWechat){

                            // Without out_trade_no the WeChat order stops here with a null obj,
                            // which shows the recharge-failed toast.
                            if (!(data.has("out_trade_no"))) {
                                handler.sendEmptyMessage(SENDVERIFICATION_FAILED);
                                return;
                            }
                            order = new Order();
                            order_id = data.getString("out_trade_no");
                            order.setOrder_id(order_id);
                            MyApplication.user.setOrder_id(order_id);
                            if (data.has("appid")) {
                                order.setAppid(data.getString("appid"));
                            }else {
                                // The fallback when the reply omits appid.
                                order.setAppid("YOUR_WECHAT_APP_ID");
                            }
                            // Each missing field leaves that Order field unset, so the PayReq
                            // built in handler copies whatever Order holds for it.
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
                        }else {
                            // getString throws JSONException if orderStr is absent, which is
                            // reported as WEBCONNECTION_FAILED.
                            alipayOrder = data.getString("orderStr");
                        }
                    }
                    // Sent even when the reply has no data object, in which case order or
                    // alipayOrder keeps its earlier value.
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
            // Encoding, I/O and malformed-JSON failures all become the same network-error message.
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
     * 页面跳转
     */
    private void jump() {
        // PaymentSuccessActivity picks its layout from the "type" extra; the amount is passed as
        // the text the user entered.
        Intent intent = new Intent(PayingActivity.this,
                PaymentSuccessActivity.class);
        intent.putExtra("type", "money");
        intent.putExtra("money",et_money.getText().toString());
        jumpTo(intent, false);
    }

    /**
     * 初始化标题
     */
    private void initHeaderView() {
        // The back image only finishes this screen, leaving any payment already started to the
        // SDK.
        setHeaderTitle(headerView, "买单", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

}
