/*
 * Runs the order confirmation screen for two entry paths: buying goods from the cart ("cart") or
 * buying one item at once from its detail page ("good"). On every resume it reads the intent and
 * posts to the server. From the response it fills in the default address, the totals in points or
 * cash, and the goods list. The pay button opens a chooser dialog with five methods: points,
 * Alipay, WeChat, wallet and voucher. Points, wallet and voucher first verify a pay password.
 * Points orders go through initPost, and the others go through alipayRecharge. For Alipay and
 * WeChat, the order data is handed to the handler, which launches the third-party SDK. Success
 * ends in IntergralPayActivity, which receives the amounts and address as extras.
 */
package com.teldaren.integralmall.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.adapter.ConfirmOrderListViewAdapter;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.Address;
import com.teldaren.integralmall.entity.Good;
import com.teldaren.integralmall.entity.Order;
import com.teldaren.integralmall.entity.PayResult;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network callbacks, dialog listeners and the handler all share their state through mutable fields
 * such as type, ioType, selectType, isWechat and the totals. The order of clicks and responses
 * therefore decides which values a later request sends.
 */
public class ConfirmOrderActivity extends BaseActivity {
    /**
     * Backing list for the goods adapter. Both loaders clear it before refilling, so repeated
     * resumes do not duplicate rows.
     */
    List<Good> records;
    /**
     * Goods list view. Its adapter is replaced each time goods are loaded.
     */
    private ListView lsv;

    /**
     * 支付宝SDK
     */
    private static final int ALIPAY_SDK_PAY_FLAG = 500;
    /**
     * 获取验证码失败
     */
    private static final int SENDVERIFICATION_FAILED = 100;
    /**
     * 获取验证码
     */
    private static final int SENDVERIFICATION_SUCCESS = 200;
    /**
     * 支付宝充值成功
     */
    private static final int ALIPAY_SUCCESS = 300;
    /**
     * webConnection faile
     */
    private static final int WEBCONNECTION_FAILED = 101;
    /**
     * 获取钱包余额成功
     */
    private static final int GETWALLETCOUNTSUCCESS = 400;
    /**
     * 微信支付成功
     */
    private static final int WECHAT_PAY_FLAG = 600;

    private MyApplication app;

    /**
     * Reset to false once a WeChat request has been sent or an Alipay result has arrived.
     */
    private boolean isPayEnding;

    /**
     * Text shown as a long toast when the handler receives message 999.
     */
    private String dataString;
    /**
     * Rebuilt with the current ioType, the same flag that decides between points and cash on this
     * screen.
     */
    ConfirmOrderListViewAdapter adapter;
    /**
     * Created and registered in the handler just before a WeChat pay request is sent.
     */
    private IWXAPI api;
    /**
     * For third-party payments (selectType 0), true selects WeChat (payType 1) and false selects
     * Alipay (payType 2). It is set by the two dialog rows.
     */
    private boolean isWechat;
    private String order_id;  //账单ID

    /**
     * Holds the WeChat prepay fields parsed from the server's order response. The handler reads
     * them when it builds the PayReq.
     */
    private Order order;

    private View headerView;
    private EditText et_money;
    /**
     * Payment-method chooser, built once in initView and shown by the pay button after the address
     * has been checked.
     */
    private AlertDialog dialog;
    TextView tv_phone;
    TextView tv_area;
    TextView tv_addressname;
    /**
     * Dialog labels whose text gets a discount suffix when the server reports a positive discount
     * for that channel.
     */
    private TextView tv_wechat, tv_alipay;

    /**
     * The handler is created without a Looper argument, so it binds to the thread that constructs
     * the activity, and all messages run there. ALIPAY_SUCCESS is the common "server created the
     * order" signal for both WeChat and Alipay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The branch depends on obj. A null obj gives the generic recharge-failed toast,
                // the text "error" gives the exception toast, and anything else is shown as is.
                // Within this class the message is only sent empty, so obj is null.
                case SENDVERIFICATION_FAILED:
                    if (msg.obj == null) {
                        Toast.makeText(ConfirmOrderActivity.this, "充值失败，请重新充值", Toast.LENGTH_SHORT).show();
                    } else if (!msg.obj.toString().equals("error")) {
                        Toast.makeText(ConfirmOrderActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ConfirmOrderActivity.this, "发送异常！", Toast.LENGTH_SHORT).show();
                    }

                    break;
                // Shows a toast whose text is a single space, and logs the server error.
                case WEBCONNECTION_FAILED:
                    Toast.makeText(ConfirmOrderActivity.this, " ", Toast.LENGTH_SHORT).show();
                    Log.i("TAG", "ServerError");
                    break;
                // Only logs; no view changes.
                case SENDVERIFICATION_SUCCESS:
                    Log.i("TAG", "获取余额成功！");

                    break;
                case ALIPAY_SUCCESS:
                    Log.i(TAG, "充值成功！");
                    // 钱包和代金券支付不走第三方支付
                    if (selectType != 3 && selectType != 4) {
                        // The branch is chosen by isWechat, which was set by the dialog row tapped
                        // before alipayRecharge ran.
                        if (isWechat) {
                            Log.d(TAG, "微信: ");
                            Log.i("Charge", "订单号获取成功！");
                            // The API object is created and registered with the same app id
                            // literal that goes into req.appId. It is not taken from
                            // order.getAppid().
                            api = WXAPIFactory.createWXAPI(ConfirmOrderActivity.this, "YOUR_WECHAT_APP_ID");
                            api.registerApp("YOUR_WECHAT_APP_ID");
                            PayReq req = new PayReq();
                            req.appId = "YOUR_WECHAT_APP_ID";
                            // Each field comes from the Order filled in alipayRecharge. A key
                            // missing from the server response leaves that field unset.
                            req.partnerId = order.getPartnerid();
                            req.prepayId = order.getPrepay_id();
                            req.nonceStr = order.getNoncestr();
                            req.timeStamp = order.getTimestamp();
                            req.packageValue = order.getOrder_package();
                            req.sign = order.getPay_sign();
                            req.extData = "app data"; // optional

                            //发送支付信息到微信
                            api.sendReq(req);
                            // The WeChat result is not awaited here.
                            isPayEnding = false;
                            // Stores on the shared user object the flag and details for this
                            // WeChat purchase. With totalPrice 21.5, the info string starts with
                            // "21.5," followed by the name and area joined by a comma.
                            MyApplication.user.setGoodWechatPay(true);
                            MyApplication.user.setGoodInfo(totalPrice + "," + name + "," + area);
                            // Closes this activity three seconds after the request is handed to
                            // WeChat, through WECHAT_PAY_FLAG.
                            handler.sendEmptyMessageDelayed(WECHAT_PAY_FLAG, 3000);

                            MyApplication.user.setPrice(totalPrice);
                        } else {
                            Log.d(TAG, "支付宝: ");
                            // PayTask.pay blocks until the user leaves the Alipay flow, so it runs
                            // on a new worker thread. Its raw result string is posted back to the
                            // handler as ALIPAY_SDK_PAY_FLAG.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // 构造PayTask 对象
                                    PayTask alipay = new PayTask(ConfirmOrderActivity.this);
                                    // 调用支付接口，获取支付结果
                                    String result = alipay.pay(alipayOrder, true);
                                    // A fresh Message carries the unparsed result string in obj
                                    // for PayResult to split on the handler thread.
                                    Message msg = new Message();
                                    msg.what = ALIPAY_SDK_PAY_FLAG;
                                    msg.obj = result;
                                    handler.sendMessage(msg);
                                }
                            };
                            // One plain thread per payment attempt. It is not tied to the activity
                            // lifecycle, so its result can arrive after the user has left.
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                    }

                    break;

                // PayResult parses the raw string, and only resultStatus decides the outcome.
                case ALIPAY_SDK_PAY_FLAG: {
                    Log.i("Charge", "payResult=" + msg.obj);
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatus = payResult.getResultStatus();
                    Log.i("Charge", "resultStatus=" + resultStatus);
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ConfirmOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Log.i("Charge", "支付成功=" + resultStatus);
                        // Only a successful status opens the result screen. Every other status
                        // leaves the user on this page to try again.
                        jump();

                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // The pending-confirmation status shows two messages: a system Toast
                            // and the toast helper.
                            Toast.makeText(ConfirmOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                            Log.i("Charge", "支付结果确认中=" + resultStatus);
                            toast("支付结果确认中,请稍后");

                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            // 用户中途取消
                            Toast.makeText(ConfirmOrderActivity.this, "用户取消", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他原因，一般是用户禁止支付宝向商家付款
                            Toast.makeText(ConfirmOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            Log.i("Charge", "支付失败=" + resultStatus);
                            toast("支付失败");
                        }
                    }
                    // Reached for every status, including failure and cancellation.
                    isPayEnding = false;
                }
                break;

                // Scheduled three seconds after a WeChat request; it closes the screen.
                case WECHAT_PAY_FLAG:
                    finish();
                    break;
                // Shows dataString for as long as a long toast lasts.
                case 999:
                    Toast.makeText(ConfirmOrderActivity.this, dataString, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Opens the result screen through jumpPayEnding(), which already calls finish(). The extras
     * come from totalIntegral, totalPrice, name and area as they stand at success time.
     */
    private void jump() {
        jumpPayEnding();
        finish();
    }

    /**
     * Payment mode from the intent: 1 means points, and 2 or 3 take the cash branches. It defaults
     * to 0 when the extra is absent, and the dialog rows refuse the wrong kind of method for each
     * mode.
     */
    private int ioType = 0;
    /**
     * Total points including postage. This is the value initPost sends as totalIntegral.
     */
    private int totalIntegral = 0;
    /**
     * Points for the goods alone, before postage. Set only in the multi-item cart branch.
     */
    private int Integral = 0;
    /**
     * totalPrice includes postage and is sent to the server for cash orders. totalPrice1 is the
     * sum of price × num over the cart items. Price is price × num for the single item bought
     * directly.
     */
    private double totalPrice = 0, totalPrice1 = 0, Price = 0;
    /**
     * Signed order string returned by the server as "orderStr" and passed unchanged to
     * PayTask.pay.
     */
    private String alipayOrder;

    /**
     * Quantity for a direct purchase. A missing or zero extra becomes 1.
     */
    int num;
    /**
     * Only "cart" and "good" are acted on. Any other value leaves the screen empty, and
     * alipayRecharge and initPost then send nothing.
     */
    String type = "";//购物车-cart,商品详情-good
    String isid = "";//商品isid
    String colors = "";//颜色
    String shopSize = "";//尺寸

    /**
     * Parsed from the readyPay or immediatelyPay response and used to build the dialog label text.
     */
    private double wechatDiscount = 0;
    private double alipayDiscount = 0;
    List<Good> list;
    /**
     * 0 means a third-party payment, 3 the wallet and 4 vouchers. It is set before the password
     * check and stays until the Alipay or WeChat row resets it to 0. The handler and
     * alipayRecharge branch on it.
     */
    private int selectType = 0;
    /**
     * Default address from the latest response. The pay button requires non-empty name, a phone of
     * at least 5 characters and an area of at least 5. Each value is sent in single quotes inside
     * the order JSON.
     */
    private String name = "", phone = "", area = "";

    private static final String TAG = "ConfirmOrderActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first, because initHeaderView uses headerView and setAdapter uses lsv
        // and adapter, both assigned there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comfirm_order);
        initView();
        initHeaderView();
        setAdapter();
    }
    @Override
    protected void onResume() {
        // Reloading on every resume means that returning from AddressManagerActivity fetches the
        // new default address and recomputes the totals.
        super.onResume();
        initIntent();
        Log.d(TAG, "onResume: ");
    }

    /**
     * Chooses the loader from the "type" extra. If the extra is missing, nothing is requested and
     * the labels stay as laid out.
     */
    private void initIntent() {
        Intent intent = getIntent();
        Address address = new Address();
        if (intent != null) {
            if (intent.getStringExtra("type") != null) {
                type = intent.getStringExtra("type");
                // For cart purchases the "ioids" string is inserted as-is into a JSON array by
                // initCartPayPost.
                if (type.equals("cart")) {
                    String ioids = intent.getStringExtra("ioids");
                    ioType = intent.getIntExtra("ioType", 0);
                    initCartPayPost(ioids);
                } else if (type.equals("good")) {
                    isid = intent.getStringExtra("isid");
                    ioType = intent.getIntExtra("ioType", 0);
                    colors = intent.getStringExtra("colors");
                    // Null or empty options become "" so that the request carries colors:"" rather
                    // than the text null.
                    if (TextUtils.isEmpty(colors)) {
                        colors = "";
                    }
                    shopSize = intent.getStringExtra("shopSize");
                    if (TextUtils.isEmpty(shopSize)) {
                        shopSize = "";
                    }
                    num = intent.getIntExtra("num", 0);
                    // getIntExtra returns the default 0 when "num" is absent, so that case becomes
                    // a quantity of 1.
                    if (num == 0) {
                        num = 1;
                    }
                    Log.d(TAG, "isid: " + isid);
                    //商品详情-->立即购买
                    fastPay(isid, ioType, colors, shopSize, num);

                }
            }
        }
    }


    /**
     * 商品详情-->立即购买
     *
     * @param isId
     * @param type
     */
    private void fastPay(String isId, final int type, String colore, String size, final int num) {
        Log.e(TAG, "immediatelyPay: " +
                "uid:'" + MyApplication.user.getUserId() + "',isId:" + isId + "  colore:" + colore + " size: "
                + size + "  num:" + num);
        // The body is one form field, "jsonString". colors and shopSize sit in double quotes,
        // while isId and num are inserted unquoted, so isid must already be a JSON value.
        OkHttpUtils.post().
                url("http://203.0.113.10:8080/IntegralShop/main/immediatelyPay").
                addParams("jsonString", "{" +
                        "uid:'" + MyApplication.user.getUserId() + "'," +
                        "isId:" + isId + "," +
                        "colors:\"" + colore + "\"," +
                        "shopSize :\"" + size + "\"," +
                        "num :" + num + "," +
                        "ioType:" + type +
                        "}").build().execute(new StringCallback() {
            // On a network failure the screen keeps whatever it showed before, and a server-busy
            // toast appears.
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "fastPay.onError: " + e);
                toast("服务器繁忙");
            }

            @Override
            public void onResponse(String response, int id) {
                // Expects {status, info?, data}. Any missing required key or value that cannot be
                // parsed throws JSONException, which is only printed, so views already updated
                // stay and later ones do not.
                Log.e(TAG, "查看商品详情-->立即购买: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    String info = "";
                    if (object.has("info")) {
                        info = object.getString("info");
                    }
                    String status = object.getString("status");
                    Log.i(TAG, "response=" + response);
                    // The status is compared as text, and getString also turns a numeric 200 into
                    // "200".
                    if (status.equals("200")) {
                        JSONObject data = object.getJSONObject("data");
                        // A key whose value is the text "NULL" is skipped. Otherwise the value
                        // must parse as a number, and only a positive discount changes the label.
                        if (data.has("weixin") && !data.getString("weixin").equals("NULL")) {
                            wechatDiscount = data.getDouble("weixin");
                            if (wechatDiscount > 0) {
                                tv_wechat.setText("微信(享受" + wechatDiscount + "折优惠)");
                            }
                        }
                        if (data.has("alipay") && !data.getString("alipay").equals("NULL")) {
                            alipayDiscount = data.getDouble("alipay");
                            if (alipayDiscount > 0) {
                                tv_alipay.setText("支付宝(享受" + alipayDiscount + "折优惠)");
                            }
                        }
                        JSONArray address = data.getJSONArray("address");
                        Log.d(TAG, "address: " + address.toString());
                        // With no default address the labels are cleared and the user is prompted.
                        // The name, phone and area fields are not reset here.
                        if (address.length() == 0) {
                            Log.d(TAG, "address is null: ");
                            tv_area.setText("");
                            tv_phone.setText("");
                            tv_addressname.setText("");
                            toast("默认地址为空，请前往设置默认地址");
                        } else {
                            // The first address is used. Parts are concatenated without separators
                            // and town_name is optional, so province "A", city "B" and detail "C"
                            // give "ABC".
                            name = "" + address.getJSONObject(0).getString("name");
                            tv_addressname.setText(name);
                            phone = "" + address.getJSONObject(0).getString("uph");
                            tv_phone.setText(phone);
                            if (address.getJSONObject(0).has("town_name")) {
                                area = address.getJSONObject(0).getString("province_name") + address.getJSONObject(0).getString("city_name")
                                        + address.getJSONObject(0).getString("town_name") + address.getJSONObject(0).getString("detail_address");
                            } else {
                                area = address.getJSONObject(0).getString("province_name") + address.getJSONObject(0).getString("city_name") + address.getJSONObject(0).getString("detail_address");
                            }
                            tv_area.setText(area);
                        }

                        if (data.has("list")) {
                            // Cleared before filling, because this callback runs again on every
                            // resume.
                            records.clear();
                            JSONArray list = data.getJSONArray("list");
                            Log.d(TAG, "list: " + list.toString());
                            TextView tv_goodcountintegral = (TextView) findViewById(R.id.tv_confirmorder_goodcountintegral);
                            TextView tv_postageintegral = (TextView) findViewById(R.id.tv_confirmorder_postageintegral);
                            TextView tv_allcountintegral = (TextView) findViewById(R.id.tv_confirmorder_allcountintegral);
                            // Only the first list entry is read. For example, totalIntegral 200
                            // plus integralPostage 20 gives 220, and totalPrice 30.0 plus postage
                            // 5.0 gives 35.0.
                            totalIntegral = list.getJSONObject(0).getInt("totalIntegral") + list.getJSONObject(0).getInt("integralPostage");
                            totalPrice = list.getJSONObject(0).getDouble("totalPrice") + list.getJSONObject(0).getDouble("postage");

                            // 1 为积分支付
                            if (type == 1) {
                                tv_allcountintegral.setText("实付： " + totalIntegral + "积分");
                                tv_goodcountintegral.setText(list.getJSONObject(0).getInt("integral") + "积分");
                                if (data.has("scorePostage")) {
                                    tv_postageintegral.setText("+" + list.getJSONObject(0).getInt("integralPostage") + "积分" + "(" + data.getString("scorePostage") + ")");
                                } else {
                                    tv_postageintegral.setText("+" + list.getJSONObject(0).getInt("integralPostage") + "积分");
                                }
                            } else {
                                // "0.00" always shows two decimals, so 35.0 is displayed as
                                // "35.00".
                                tv_allcountintegral.setText("实付： " + new DecimalFormat("0.00").format(totalPrice) + "元");
                                if (list.getJSONObject(0).has("price")) {
                                    // Goods cost before postage; price 15.0 with num 2 gives 30.0,
                                    // shown as "30.00". It is skipped when "price" is absent, even
                                    // though the Good below still requires it.
                                    Price = list.getJSONObject(0).getDouble("price") * list.getJSONObject(0).getInt("num");
                                    tv_goodcountintegral.setText(new DecimalFormat("0.00").format(Price) + "元");
                                }
                                if (data.has("pricePostage")) {
                                    // When present, the server's pricePostage text is appended in
                                    // parentheses after the postage amount.
                                    tv_postageintegral.setText("+" + list.getJSONObject(0).getDouble("postage") + "元" + "(" + data.getString("pricePostage") + ")");
                                } else {
                                    tv_postageintegral.setText("+" + list.getJSONObject(0).getDouble("postage") + "元");
                                }

                            }
                            // Built from the first entry only. img is optional, while num, name,
                            // integral and price are required.
                            Good good = new Good();
                            if (list.getJSONObject(0).has("img")) {
                                good.setGoodImgUrl(list.getJSONObject(0).getString("img"));
                            }

                            good.setNum(list.getJSONObject(0).getInt("num"));
                            good.setShop_name(list.getJSONObject(0).getString("name"));
                            good.setIntegral(list.getJSONObject(0).getInt("integral"));
                            good.setPrice(list.getJSONObject(0).getDouble("price"));
                            records.add(good);
                            // A new adapter is built each time so that it receives the refreshed
                            // records and the current ioType.
                            adapter = new ConfirmOrderListViewAdapter(ConfirmOrderActivity.this, records, lsv, ioType);
                            lsv.setAdapter(adapter);
                        }
                    } else {
                        // Any status other than "200" shows the server-busy toast and leaves the
                        // screen unchanged.
                        toast("服务器繁忙");
                    }
                } catch (JSONException e) {
                    // Parse failures are only printed. No toast tells the user.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 接收购物车传过来的ioid,执行请求
     *
     * @param
     */
    private void initCartPayPost(String ids) {
        // ids are inserted verbatim between brackets, so "3,7" becomes arr:[3,7]. Unlike the other
        // requests, ioType is sent as a quoted string.
        Log.e(TAG, "readyPay: " +
                "uid:\"" + MyApplication.user.getUserId() + "\"," +
                "arr:[" + ids + "]");
        OkHttpUtils.post().
                url("http://203.0.113.10:8080/IntegralShop/main/readyPay").
                addParams("jsonString", "{" +
                        "uid:\"" + MyApplication.user.getUserId() + "\"," +
                        "ioType:\"" + ioType + "\"," +
                        "arr:[" + ids + "]" +
                        "}").build().execute(new StringCallback() {
            // Network failure is only logged; the screen shows no message.
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "readyPay.onError: " + e);
            }

            @Override
            public void onResponse(String response, int id) {
                // Same response shape and discount and address handling as fastPay. Postage here
                // comes from postageList rather than from the list items.
                Log.e(TAG, " //购物车-->支付: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    String info = "";
                    if (object.has("info")) {
                        info = object.getString("info");
                    }
                    String status = object.getString("status");
                    Log.i(TAG, "response=" + response);
                    if (status.equals("200")) {
                        JSONObject data = object.getJSONObject("data");
                        if (data.has("weixin") && !data.getString("weixin").equals("NULL")) {
                            wechatDiscount = data.getDouble("weixin");
                            if (wechatDiscount > 0) {
                                tv_wechat.setText("微信(享受" + wechatDiscount + "折优惠)");
                            }
                        }
                        if (data.has("alipay") && !data.getString("alipay").equals("NULL")) {
                            alipayDiscount = data.getDouble("alipay");
                            if (alipayDiscount > 0) {
                                tv_alipay.setText("支付宝(享受" + alipayDiscount + "折优惠)");
                            }
                        }
                        JSONArray address = data.getJSONArray("address");
                        Log.d(TAG, "address: " + address.toString());
                        if (address.length() == 0) {
                            Log.d(TAG, "address is null: ");
                            toast("默认地址为空，请前往设置默认地址");
                            tv_area.setText("");
                            tv_phone.setText("");
                            tv_addressname.setText("");
                        } else {
                            name = "" + address.getJSONObject(0).getString("name");
                            tv_addressname.setText(name);
                            phone = "" + address.getJSONObject(0).getString("uph");
                            tv_phone.setText(phone);
                            if (address.getJSONObject(0).has("town_name")) {
                                area = address.getJSONObject(0).getString("province_name") + address.getJSONObject(0).getString("city_name")
                                        + address.getJSONObject(0).getString("town_name") + address.getJSONObject(0).getString("detail_address");
                            } else {
                                area = address.getJSONObject(0).getString("province_name") + address.getJSONObject(0).getString("city_name")
                                        + address.getJSONObject(0).getString("detail_address");
                            }
                            tv_area.setText(area);
                        }

                        // Postage is read from the first postageList entry: integralPostage when
                        // ioType is 1, pricePostage when ioType is 2 or 3, and otherwise it stays
                        // 0.
                        double goodPostage = 0;
                        if (data.has("postageList")) {
                            JSONArray postageList = data.getJSONArray("postageList");
                            // An empty postageList returns before the goods and totals are
                            // rendered, so both keep their previous values.
                            if (postageList.length() == 0) {
                                return;
                            }
                            if (ioType == 1) {
                                goodPostage = postageList.getJSONObject(0).getDouble("integralPostage");
                            } else if (ioType == 2 || ioType == 3) {
                                goodPostage = postageList.getJSONObject(0).getDouble("pricePostage");
                            }
                            Log.e(TAG, "goodPostage: " + goodPostage);
                        }
                        if (data.has("list")) {
                            records.clear();
                            JSONArray list = data.getJSONArray("list");
                            Log.d(TAG, "list: " + list.toString());
                            TextView tv_goodcountintegral = (TextView) findViewById(R.id.tv_confirmorder_goodcountintegral);
                            TextView tv_postageintegral = (TextView) findViewById(R.id.tv_confirmorder_postageintegral);
                            TextView tv_allcountintegral = (TextView) findViewById(R.id.tv_confirmorder_allcountintegral);


                            // For a single item, integral 100 with num 2 and postage 10 gives
                            // totalIntegral 210. Price 5.5 with num 2 gives 21.0. These labels
                            // print the raw doubles, so they show "21.0元" rather than using two
                            // decimals.
                            if (list.length() == 1) {
                                totalIntegral = (int) (list.getJSONObject(0).getInt("integral") * list.getJSONObject(0).getInt("num") + goodPostage);
                                totalPrice = list.getJSONObject(0).getDouble("price") * list.getJSONObject(0).getInt("num") + goodPostage;
                                if (ioType == 1) {
                                    tv_goodcountintegral.setText(list.getJSONObject(0).getInt("integral") * list.getJSONObject(0).getInt("num") + "积分");
                                    if (data.has("scorePostage")) {
                                        tv_postageintegral.setText("+" + goodPostage + "积分" + "(" + data.getString("scorePostage") + ")");
                                    } else {
                                        tv_postageintegral.setText("+" + goodPostage + "积分");
                                    }
                                    tv_allcountintegral.setText("实付： " + totalIntegral + "积分");
                                } else {
                                    // Goods cost shown as the raw product of price and num,
                                    // without DecimalFormat.
                                    tv_goodcountintegral.setText(list.getJSONObject(0).getDouble("price") * list.getJSONObject(0).getInt("num") + "元");
                                    if (data.has("pricePostage")) {
                                        tv_postageintegral.setText("+" + goodPostage + "元" + "(" + data.getString("pricePostage") + ")");
                                    } else {
                                        tv_postageintegral.setText("+" + goodPostage + "元");
                                    }
                                    tv_allcountintegral.setText("实付： " + totalPrice + "元");
                                }
                                Good good = new Good();
                                if (list.getJSONObject(0).has("img")) {
                                    good.setGoodImgUrl(list.getJSONObject(0).getString("img"));
                                }
                                good.setNum(list.getJSONObject(0).getInt("num"));
                                good.setShop_name(list.getJSONObject(0).getString("name"));
                                good.setIntegral(list.getJSONObject(0).getInt("integral"));
                                good.setPrice(list.getJSONObject(0).getDouble("price"));
                                records.add(good);

                            } else {
                                // An empty list shows zero totals in the unit for ioType. For any
                                // other ioType it returns without touching the labels. Either way
                                // the adapter is not replaced.
                                if (list.length() == 0) {
                                    if (ioType == 1) {
                                        tv_goodcountintegral.setText("0积分");
                                        tv_postageintegral.setText("+0积分");
                                        tv_allcountintegral.setText("实付： 0积分");
                                        return;
                                    }
                                    if (ioType == 2 || ioType == 3) {
                                        tv_goodcountintegral.setText("0.0元");
                                        tv_postageintegral.setText("+0.0元");
                                        tv_allcountintegral.setText("实付： 0.0元");
                                        return;

                                    }
                                    return;
                                }
                                //订单默认积分
                                int totalIntegralPostage = 0;
                                //订单默认现金
                                double totalPostage = 0;
                                // The totals are fields that persist across reloads, so they are
                                // zeroed before summing.
                                totalIntegral = 0;
                                totalPrice = 0;
                                totalPrice1 = 0;
                                // Every key except num is checked per item. num is also read
                                // directly whenever integral or price is present, and then it must
                                // exist. The per-item postage sums are kept in locals, while the
                                // displayed totals use goodPostage.
                                for (int i = 0; i < list.length(); i++) {
                                    Log.d(TAG, "list: " + list.getJSONObject(i).toString());
                                    Good good = new Good();
                                    if (list.getJSONObject(i).has("img")) {
                                        good.setGoodImgUrl(list.getJSONObject(i).getString("img"));
                                    }
                                    if (list.getJSONObject(i).has("num")) {
                                        good.setNum(list.getJSONObject(i).getInt("num"));
                                    }
                                    if (list.getJSONObject(i).has("name")) {
                                        good.setShop_name(list.getJSONObject(i).getString("name"));
                                    }
                                    if (list.getJSONObject(i).has("postage")) {
                                        totalPostage = totalPostage + list.getJSONObject(i).getDouble("postage");
                                    }
                                    if (list.getJSONObject(i).has("integral_postage")) {
                                        totalIntegralPostage = (totalIntegralPostage + list.getJSONObject(i).getInt("integral_postage"));
                                        Log.d(TAG, "totalIntegralPostage: " + totalIntegralPostage);
                                    }

                                    if (list.getJSONObject(i).has("integral")) {
                                        good.setIntegral(list.getJSONObject(i).getInt("integral"));
                                        Log.d(TAG, "list.getJSONObject(i).getInt(\"num\"): " + list.getJSONObject(i).getInt("num"));
                                        Log.d(TAG, "list.getJSONObject(i).getInt(\"integral\"): " + list.getJSONObject(i).getInt("integral"));
                                        Log.d(TAG, "list.getJSONObject(i).getInt(\"integral\")*list.getJSONObject(i).getInt(\"num\"): " + list.getJSONObject(i).getInt("integral") * list.getJSONObject(i).getInt("num"));
                                        // Adds integral × num for this item. For example, items
                                        // (50 points × 2) and (30 × 1) accumulate to 130.
                                        totalIntegral = totalIntegral + list.getJSONObject(i).getInt("integral") * list.getJSONObject(i).getInt("num");
                                        Log.d(TAG, "totalIntegral: " + totalIntegral);
                                    }
                                    if (list.getJSONObject(i).has("price")) {
                                        good.setPrice(list.getJSONObject(i).getDouble("price"));
                                        // Adds price × num. For example, 12.5 × 2 plus 8.0 × 1
                                        // gives totalPrice1 33.0.
                                        totalPrice1 = totalPrice1 + list.getJSONObject(i).getDouble("price") * list.getJSONObject(i).getInt("num");
                                    }

                                    // Added even when optional keys are missing, so the row then
                                    // shows the Good's default values.
                                    records.add(good);

                                }
                                // The compound assignment narrows back to int. With 130 points and
                                // goodPostage 10.0, Integral stays 130 and totalIntegral becomes
                                // 140.
                                Integral = totalIntegral;
                                totalIntegral += goodPostage;
                                // Continuing the example, 33.0 plus postage 6.0 gives totalPrice
                                // 39.0, shown as "39.00".
                                totalPrice = totalPrice1 + goodPostage;
                                if (ioType == 1) {
                                    tv_goodcountintegral.setText(Integral + "积分");
                                    // In the multi-item branch the postage label changes only when
                                    // the note key is present; otherwise it keeps its previous
                                    // text.
                                    if (data.has("scorePostage")) {
                                        tv_postageintegral.setText("+" + goodPostage + "积分" + "(" + data.getString("scorePostage") + ")");
                                    }
                                    tv_allcountintegral.setText("实付： " + totalIntegral + "积分");
                                } else if (ioType == 2 || ioType == 3) {
                                    tv_goodcountintegral.setText(totalPrice1 + "元");
                                    if (data.has("pricePostage")) {
                                        tv_postageintegral.setText("+" + goodPostage + "元" + "(" + data.getString("pricePostage") + ")");
                                    }

                                    tv_allcountintegral.setText("实付： " + new DecimalFormat("0.00").format(totalPrice) + "元");
                                }


                            }

                            // Rebinds the list to the refilled records with the current ioType.
                            adapter = new ConfirmOrderListViewAdapter(ConfirmOrderActivity.this, records, lsv, ioType);
                            lsv.setAdapter(adapter);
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

    private void setAdapter() {
        // Binds the empty adapter created in initView. The loaders replace it once data arrives.
        lsv.setAdapter(adapter);
    }

    private void initView() {
        // Besides binding views, this clears the user's goodWechatPay flag, creates the list
        // backing store and builds the chooser dialog. The dialog has four clickable rows; the
        // Alipay and WeChat rows also keep their labels in tv_alipay and tv_wechat.
        headerView = findViewById(R.id.headerview);
        tv_phone = (TextView) findViewById(R.id.tv_confirmorder_phone);
        tv_area = (TextView) findViewById(R.id.tv_confirmorder_area);
        tv_addressname = (TextView) findViewById(R.id.tv_confirmorder_name);
        lsv = (ListView) findViewById(R.id.lsv_cart);
        MyApplication.user.setGoodWechatPay(false);
        records = new ArrayList<>();
        list = new ArrayList<>();
        // ioType is still 0 here, because initIntent runs later in onResume.
        adapter = new ConfirmOrderListViewAdapter(ConfirmOrderActivity.this, records, lsv, ioType);
        // Cancelable, with the custom layout set at zero padding so it fills the dialog frame.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        dialog = builder.create();
        View v = View.inflate(this, R.layout.dialog_confirmorder, null);
        dialog.setView(v, 0, 0, 0, 0);
        // The points row checks the cached balance first and ioType second.
        LinearLayout layoutIntegral = (LinearLayout) v.findViewById(R.id.layout_dialog_confirmorder_integral);//积分支付
        layoutIntegral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Compares the balance cached on the user object with zero only. Whether it covers
                // totalIntegral is left to the server.
                if (MyApplication.user.getIntegral() <= 0) {
                    toast("积分余额不足");
                    dialog.dismiss();
                } else {
                    if (ioType == 1) {

                        // The project's own AlertDialog widget. The button labelled confirm is
                        // registered as the negative button and starts the password check, while
                        // the cancel button does nothing beyond what the widget itself does.
                        final com.teldaren.integralmall.widget.AlertDialog builder1 = new com.teldaren.integralmall.widget.AlertDialog(ConfirmOrderActivity.this);
                        builder1.builder().setTitle("支付密码")
                                .setCancelable(false).setEditMsg("")
                                .setNegativeButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (builder1.getEditText().toString() == null) {
                                            toast("输入密码不能为空");
                                        } else {
                                            // On success, testIntegralPayPassword places the
                                            // points order through initPost.
                                            testIntegralPayPassword(builder1.getEditText().toString());
                                        }
                                    }
                                }).setPositiveButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();


                    } else {
                        toast("该商品为现金支付");
                    }
                }
            }
        });
        // Alipay is refused for points orders. Otherwise it clears the WeChat flags, sets
        // selectType 0 and places the order directly, with no password.
        LinearLayout layoutAlipay = (LinearLayout) v.findViewById(R.id.layout_dialog_confirmorder_alipay);//支付宝支付
        tv_alipay = (TextView) v.findViewById(R.id.tv_dialog_confirmorder_alipay);
        layoutAlipay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (ioType == 1) {
                    toast("该商品为积分支付");
                } else {
                    // isWechat false together with selectType 0 makes alipayRecharge send payType
                    // 2 and read "orderStr" from the response.
                    MyApplication.user.setGoodWechatPay(false);
                    isWechat = false;
                    selectType = 0;
                    alipayRecharge();
                    dialog.dismiss();
                }

            }
        });
        // Same flow as Alipay, but isWechat true makes alipayRecharge send payType 1 and read the
        // prepay fields. The goodWechatPay flag is set later by the handler.
        LinearLayout layoutWechat = (LinearLayout) v.findViewById(R.id.layout_dialog_confirmorder_wechat);//微信支付
        tv_wechat = (TextView) v.findViewById(R.id.tv_dialog_confirmorder_wechat);
        layoutWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ioType == 1) {
                    toast("该商品为积分支付");
                } else {
                    isWechat = true;
                    selectType = 0;
                    alipayRecharge();
                    dialog.dismiss();
                }
            }
        });
        // Wallet payment is for cash orders only and requires the pay password first.
        LinearLayout layoutWallet = (LinearLayout) v.findViewById(R.id.layout_dialog_confirmorder_wallet);//钱包支付
        layoutWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ioType == 1) {
                    toast("该商品为积分支付");
                } else {

                    final com.teldaren.integralmall.widget.AlertDialog builder1 = new com.teldaren.integralmall.widget.AlertDialog(ConfirmOrderActivity.this);
                    builder1.builder().setTitle("支付密码")
                            .setCancelable(false).setEditMsg("")
                            .setNegativeButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (builder1.getEditText().toString() == null) {
                                        toast("输入密码不能为空");
                                    } else {
                                        // selectType is set before verification, so
                                        // alipayRecharge, the response handler and the handler all
                                        // see the wallet value 3.
                                        selectType = 3;
                                        testPayPassword(builder1.getEditText().toString());
                                    }
                                }
                            }).setPositiveButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();


                }

            }
        });
        // Voucher payment follows the wallet flow with selectType 4.
        LinearLayout layoutVoucher = (LinearLayout) v.findViewById(R.id.layout_dialog_confirmorder_voucher);//代金券支付
        layoutVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ioType == 1) {
                    toast("该商品为积分支付");
                } else {
                    final com.teldaren.integralmall.widget.AlertDialog builder1 = new com.teldaren.integralmall.widget.AlertDialog(ConfirmOrderActivity.this);
                    builder1.builder().setTitle("支付密码")
                            .setCancelable(false).setEditMsg("")
                            .setNegativeButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (builder1.getEditText().toString() == null) {
                                        toast("输入密码不能为空");
                                    } else {
                                        selectType = 4;
                                        testPayPassword(builder1.getEditText().toString());
                                    }
                                }
                            }).setPositiveButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();

                }

            }
        });
    }

    /**
     * 检查积分支付密码
     *
     * @param password
     */
    private void testIntegralPayPassword(String password) {
        Log.d(TAG, "verifyPwd: " +
                "uid:'" + MyApplication.user.getUserId() + "'");
        // The password goes through JSONObject.quote, which wraps it in double quotes and escapes
        // quotes and backslashes, so it forms a valid JSON string inside the hand-built body.
        OkHttpUtils.post().
                url("http://203.0.113.10:8080/IntegralShop/user/verifyPwd").
                addParams("jsonString", "{" +
                        "uid:\"" + MyApplication.user.getUserId() + "\"," +
                        "pwd:" + JSONObject.quote(password) +
                        "}").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On network failure the password dialog stays and nothing is shown.
                Log.d(TAG, "payOrdersByIntegral.onError: " + e);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d(TAG, "payOrdersByIntegral.onResponse: " + response);
                try {
                    Log.d(TAG, "onResponse: +response" + response);
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    String info = "error";
                    if (object.has("info")) {
                        info = object.getString("info");
                    }
                    // A "200" status places the points order and closes the chooser. Any other
                    // status shows the server's info, or "error" if there is none.
                    if (status.equals("200")) {
                        MyApplication.user.setGoodWechatPay(false);
                        initPost();
                        dialog.dismiss();
                    } else {
                        toast(info);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 检查钱包支付密码
     *
     * @param password
     */
    private void testPayPassword(String password) {
        Log.d(TAG, "verifyPwd: " +
                "uid:'" + MyApplication.user.getUserId() + "'");
        // Same verification request as the points path. Success places a wallet or voucher order
        // through alipayRecharge, using the selectType set by the row.
        OkHttpUtils.post().
                url("http://203.0.113.10:8080/IntegralShop/user/verifyPwd").
                addParams("jsonString", "{" +
                        "uid:\"" + MyApplication.user.getUserId() + "\"," +
                        "pwd:" + JSONObject.quote(password) +
                        "}").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d(TAG, "payOrdersByIntegral.onError: " + e);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d(TAG, "payOrdersByIntegral.onResponse: " + response);
                try {
                    Log.d(TAG, "onResponse: +response" + response);
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    String info = "error";
                    if (object.has("info")) {
                        info = object.getString("info");
                    }
                    // dismiss closes only the chooser; the password dialog is handled by its
                    // widget.
                    if (status.equals("200")) {
                        alipayRecharge();
                        dialog.dismiss();
                    } else {
                        toast(info);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Places every non-points order. The method depends on selectType and isWechat, giving
     * orderType/payType 3/3 for wallet, 4/4 for vouchers, 2/1 for WeChat and 2/2 for Alipay. Cart
     * orders send only totals and the address, while direct purchases add isId and num.
     */
    private void alipayRecharge() {
        if (type.equals("cart")) {
            Log.d(TAG, "initPost: " +
                    "uid:'" + MyApplication.user.getUserId() + "'," +
                    "totalIntegral:" + totalIntegral + "," +
                    "receiver:'" + name + "'," +
                    "receiveAddress:'" + area + "'," +
                    "receiverUph:'" + phone + "'");
            // The address values are inserted inside single quotes without escaping.
            String params = "";
            if (selectType == 3) {
                params = "{" +
                        "uid:'" + MyApplication.user.getUserId() + "'," +
                        "orderType:3," +
                        "payType:3," +
                        "totalPrice:" + totalPrice + "," +
                        "receiver:'" + name + "'," +
                        "receiveAddress:'" + area + "'," +
                        "receiverUph:'" + phone + "'" +
                        "}";
            } else if (selectType == 4) {
                params = "{" +
                        "uid:'" + MyApplication.user.getUserId() + "'," +
                        "orderType:4," +
                        "payType:4," +
                        "totalPrice:" + totalPrice + "," +
                        "receiver:'" + name + "'," +
                        "receiveAddress:'" + area + "'," +
                        "receiverUph:'" + phone + "'" +
                        "}";
            } else if (isWechat) {
                params = "{" +

                        "uid:'" + MyApplication.user.getUserId() + "'," +
                        "orderType:2," +
                        "payType:1," +

                        "totalPrice:" + totalPrice + "," +
                        "receiver:'" + name + "'," +
                        "receiveAddress:'" + area + "'," +
                        "receiverUph:'" + phone + "'" +
                        "}";
            } else {
                params = "{" +

                        "uid:'" + MyApplication.user.getUserId() + "'," +
                        "orderType:2," +
                        "payType:2," +

                        "totalPrice:" + totalPrice + "," +
                        "receiver:'" + name + "'," +
                        "receiveAddress:'" + area + "'," +
                        "receiverUph:'" + phone + "'" +
                        "}";
            }
            Log.e("TAG", "支付：" + params);
            // The same endpoint serves every payment method; orderType and payType tell them
            // apart.
            OkHttpUtils.post().
                    url("http://203.0.113.10:8080/IntegralShop/main/payOrdersByIntegral").
                    addParams("jsonString", params
                    ).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.d(TAG, "payOrdersByIntegral.onError: " + e);
                }

                @Override
                public void onResponse(String response, int id) {
                    Log.e(TAG, "payOrdersByIntegral.onResponse: " + response);
                    try {
                        Log.d(TAG, "onResponse: +response" + response);
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        String info = "error";
                        if (object.has("info")) {
                            info = object.getString("info");
                        }
                        // Non-200 responses toast the server's info, or "error". A 200 response
                        // without "data" does nothing in this branch.
                        if (status.equals("200")) {

                            if (object.has("data")) {
                                JSONObject data = object.getJSONObject("data");
                                Log.i(TAG, "!isWechat=" + (!isWechat));


                                // Wallet orders are finished here. costIntegral and myIntegral are
                                // passed to the result screen as the amount paid and the remaining
                                // balance.
                                if (selectType == 3) {
                                    jumpPayEnding(data.getDouble("costIntegral"), data.getDouble("myIntegral"));
                                } else if (selectType == 4) {
                                    jumpPayEnding(data.getDouble("usePresenter"), data.getDouble("presenter"));
                                } else {
                                    if (isWechat) {
                                        // Without out_trade_no the handler gets an empty
                                        // SENDVERIFICATION_FAILED, which shows the generic failure
                                        // toast because obj is null.
                                        if (!data.has("out_trade_no")) {
                                            handler.sendEmptyMessage(SENDVERIFICATION_FAILED);
                                            return;
                                        }
                                        // A new Order is built per attempt, so fields left over
                                        // from an earlier response are not reused.
                                        order = new Order();
                                        order_id = data.getString("out_trade_no");
                                        order.setOrder_id(order_id);
                                        // The order id is kept on the shared user object as well
                                        // as in order_id.
                                        MyApplication.user.setOrder_id(order_id);
                                        if (data.has("appid")) {
                                            order.setAppid(data.getString("appid"));
                                        } else {
                                            // Uses the app id literal when the response gives
                                            // none.
                                            order.setAppid("YOUR_WECHAT_APP_ID");
                                        }
                                        if (data.has("noncestr"))
                                            order.setNoncestr(data.getString("noncestr"));
                                        if (data.has("package"))
                                            order.setOrder_package(data.getString("package"));
                                        if (data.has("partnerid"))
                                            order.setPartnerid(data.getString("partnerid"));
                                        if (data.has("sign"))
                                            order.setPay_sign(data.getString("sign"));
                                        if (data.has("prepay_id"))
                                            order.setPrepay_id(data.getString("prepay_id"));
                                        if (data.has("timestamp"))
                                            order.setTimestamp(data.getString("timestamp"));
                                        Log.i(TAG, "order=" + order.toString());
                                    } else {
                                        // "orderStr" is required; if it is missing, JSONException
                                        // stops the flow before the handler is told.
                                        alipayOrder = data.getString("orderStr");
                                    }
                                    // In the cart branch this message is sent only for third-party
                                    // methods after the order data is stored, and the handler then
                                    // starts WeChat or Alipay.
                                    handler.sendEmptyMessage(ALIPAY_SUCCESS);

                                    Log.i(TAG, "handler SUCCESS");


                                }


                            }


                        } else {
                            toast(info);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (type.equals("good")) {

            // The direct-purchase branch builds the same four variants, adding isId and num.
            Log.d(TAG, "initPost: " +
                    "uid:'" + MyApplication.user.getUserId() + "'," +
                    "isId:" + isid + "," +
                    "orderType:2," +
                    "payType:1," +
                    "num:" + num + "," +
                    "totalPrice:" + totalPrice + "," +
                    "receiver:'" + name + "'," +
                    "receiveAddress:'" + area + "'," +
                    "receiverUph:'" + phone + "'");
            String params = "";
            if (selectType == 3) {
                params = "{" +
                        "uid:'" + MyApplication.user.getUserId() + "'," +
                        "orderType:3," +
                        "payType:3," +
                        "isId:" + isid + "," +
                        "num:" + num + "," +
                        "totalPrice:" + totalPrice + "," +
                        "receiver:'" + name + "'," +
                        "receiveAddress:'" + area + "'," +
                        "receiverUph:'" + phone + "'" +
                        "}";
            } else if (selectType == 4) {
                params = "{" +
                        "uid:'" + MyApplication.user.getUserId() + "'," +
                        "orderType:4," +
                        "payType:4," +
                        "isId:" + isid + "," +
                        "num:" + num + "," +
                        "totalPrice:" + totalPrice + "," +
                        "receiver:'" + name + "'," +
                        "receiveAddress:'" + area + "'," +
                        "receiverUph:'" + phone + "'" +
                        "}";
            } else if (isWechat) {
                params = "{" +
                        "uid:'" + MyApplication.user.getUserId() + "'," +
                        "isId:" + isid + "," +
                        "orderType:2," +
                        "payType:1," +
                        "isId:" + isid + "," +
                        "num:" + num + "," +
                        "totalPrice:" + totalPrice + "," +
                        "receiver:'" + name + "'," +
                        "receiveAddress:'" + area + "'," +
                        "receiverUph:'" + phone + "'" +
                        "}";
                Log.e("TAG", "直接购买：" + params);
            } else {
                params = "{" +
                        "uid:'" + MyApplication.user.getUserId() + "'," +
                        "isId:" + isid + "," +
                        "orderType:2," +
                        "payType:2," +
                        "isId:" + isid + "," +
                        "num:" + num + "," +
                        "totalPrice:" + totalPrice + "," +
                        "receiver:'" + name + "'," +
                        "receiveAddress:'" + area + "'," +
                        "receiverUph:'" + phone + "'" +
                        "}";
            }
            // Logged exactly as sent.
            Log.d(TAG, "params: " + params);
            OkHttpUtils.post().
                    url("http://203.0.113.10:8080/IntegralShop/main/payOrdersByIntegral").
                    addParams("jsonString", params
                    ).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.d(TAG, "payOrdersByIntegral.onError: " + e);
                }

                @Override
                public void onResponse(String response, int id) {
                    // Same response handling as the cart branch, except where the ALIPAY_SUCCESS
                    // message is sent.
                    Log.e(TAG, "直接购买: " + response);
                    try {
                        Log.d(TAG, "onResponse: +response" + response);
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        String info = "error";
                        if (object.has("info")) {
                            info = object.getString("info");
                        }
                        // Here ALIPAY_SUCCESS follows every 200 response.
                        if (status.equals("200")) {

                            if (object.has("data")) {
                                JSONObject data = object.getJSONObject("data");
                                Log.i(TAG, "!isWechat=" + (!isWechat));


                                // Wallet and voucher orders open the result screen directly, with
                                // the server's cost and balance.
                                if (selectType == 3) {
                                    Log.d(TAG, "data.getDouble(\"costIntegral\"): " + data.getDouble("costIntegral"));
                                    Log.d(TAG, "data.getDouble(\"myIntegral\"): " + data.getDouble("myIntegral"));

                                    jumpPayEnding(data.getDouble("costIntegral"), data.getDouble("myIntegral"));
                                } else if (selectType == 4) {
                                    Log.d(TAG, "data.getDouble(\"presenter\"): " + data.getDouble("presenter"));
                                    Log.d(TAG, "data.getDouble(\"myIntegral\"): " + data.getDouble("myIntegral"));
                                    jumpPayEnding(data.getDouble("usePresenter"), data.getDouble("presenter"));
                                } else {
                                    if (isWechat) {
                                        if (!data.has("out_trade_no")) {
                                            handler.sendEmptyMessage(SENDVERIFICATION_FAILED);
                                            return;
                                        }
                                        order = new Order();
                                        order_id = data.getString("out_trade_no");
                                        order.setOrder_id(order_id);
                                        MyApplication.user.setOrder_id(order_id);
                                        if (data.has("appid")) {
                                            order.setAppid(data.getString("appid"));
                                        } else {
                                            order.setAppid("YOUR_WECHAT_APP_ID");
                                        }
                                        if (data.has("noncestr"))
                                            order.setNoncestr(data.getString("noncestr"));
                                        if (data.has("package"))
                                            order.setOrder_package(data.getString("package"));
                                        if (data.has("partnerid"))
                                            order.setPartnerid(data.getString("partnerid"));
                                        if (data.has("sign"))
                                            order.setPay_sign(data.getString("sign"));
                                        if (data.has("prepay_id"))
                                            order.setPrepay_id(data.getString("prepay_id"));
                                        if (data.has("timestamp"))
                                            order.setTimestamp(data.getString("timestamp"));
                                        Log.i(TAG, "order=" + order.toString());
                                    } else {
                                        alipayOrder = data.getString("orderStr");
                                    }
                                }


                            }
                            // Sent for every 200 response in this branch. The handler skips
                            // selectType 3 and 4, which keeps wallet and voucher orders from
                            // starting a third-party payment.
                            handler.sendEmptyMessage(ALIPAY_SUCCESS);

                            Log.i(TAG, "handler SUCCESS");


                        } else {
                            // Both branches show the same info text.
                            if (selectType == 3 || selectType == 4) {
                                toast(info);

                            } else {
                                toast(info);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });


        }

    }

    private void initHeaderView() {
        // A centered title and a left back arrow; the arrow just finishes the activity.
        setHeaderTitle(headerView, "确认订单", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_confirmorder_defaultaddress:
                startActivity(new Intent(this, AddressManagerActivity.class));
                break;
            case R.id.tv_confirmorder_pay:
                // The address must look complete before any payment can start. For example, a
                // phone value of "1234" (4 characters) is rejected, and the labels are cleared.
                if (name.length() < 1 || phone.length() < 5 || area.length() < 5) {
                    toast("默认地址为空，请前往添加默认地址");
                    tv_area.setText("");
                    tv_phone.setText("");
                    tv_addressname.setText("");
                } else {
                    // The width is set after show(), to 85% of the display width, so a 1080-pixel
                    // display gives a 918-pixel dialog.
                    dialog.show();
                    WindowManager m = getWindowManager();
                    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
                    Window dialogWindow;//取得Dialog窗口

                    dialogWindow = dialog.getWindow();
                    WindowManager.LayoutParams p = dialogWindow.getAttributes();
                    p.width = (int) (d.getWidth() * 0.85);
                    dialogWindow.setAttributes(p);
                }

                break;

        }
    }

    /**
     * 积分支付下单
     */
    public void initPost() {
        // Places a points-only order (orderType 1). Cart orders send totalIntegral, which includes
        // postage, and the address; direct purchases add isId and num.
        if (type.equals("cart")) {
            Log.d(TAG, "initPost: " +
                    "uid:'" + MyApplication.user.getUserId() + "'," +
                    "totalIntegral:" + totalIntegral + "," +
                    "orderType:1," +
                    "receiver:'" + name + "'," +
                    "receiveAddress:'" + area + "'," +
                    "receiverUph:'" + phone + "'");
            // The cart body carries no item ids, so the items are not listed in this request.
            OkHttpUtils.post().
                    url("http://203.0.113.10:8080/IntegralShop/main/payOrdersByIntegral").
                    addParams("jsonString",
                            "" +
                                    "{" +
                                    "uid:'" + MyApplication.user.getUserId() + "'," +
                                    "totalIntegral:" + totalIntegral + "," +
                                    "orderType:1," +
                                    "receiver:'" + name + "'," +
                                    "receiveAddress:'" + area + "'," +
                                    "receiverUph:'" + phone + "'" +
                                    "}").build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.d(TAG, "payOrdersByIntegral.onError: " + e);
                }

                @Override
                public void onResponse(String response, int id) {
                    Log.e(TAG, "payOrdersByIntegral.onResponse: " + response);
                    try {
                        Log.d(TAG, "onResponse: +response" + response);
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        // A "200" status goes to the result screen. Otherwise "info" is required,
                        // and if it is absent JSONException is only printed and no message is
                        // shown.
                        if (status.equals("200")) {

                            jumpPayEnding();

                        } else {
                            String info = object.getString("info");
                            toast(info);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (type.equals("good")) {
            Log.d(TAG, "initPost: " +
                    "uid:'" + MyApplication.user.getUserId() + "'," +
                    "isId:" + isid + "," +
                    "orderType:1," +
                    "totalIntegral:" + totalIntegral + "," +
                    "receiver:'" + name + "'," +
                    "receiveAddress:'" + area + "'," +
                    "receiverUph:'" + phone + "'");
            // num is the quantity clamped to at least 1 in initIntent.
            OkHttpUtils.post().
                    url("http://203.0.113.10:8080/IntegralShop/main/payOrdersByIntegral").
                    addParams("jsonString",
                            "" +
                                    "{" +
                                    "uid:'" + MyApplication.user.getUserId() + "'," +
                                    "isId:" + isid + "," +
                                    "num:" + num + "," +
                                    "orderType:1," +
                                    "totalIntegral:" + totalIntegral + "," +
                                    "receiver:'" + name + "'," +
                                    "receiveAddress:'" + area + "'," +
                                    "receiverUph:'" + phone + "'" +
                                    "}").build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.d(TAG, "payOrdersByIntegral.onError: " + e);
                }

                @Override
                public void onResponse(String response, int id) {
                    Log.e(TAG, "payOrdersByIntegral.onResponse: " + response);
                    try {
                        Log.d(TAG, "onResponse: +response" + response);
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        if (status.equals("200")) {

                            jumpPayEnding();

                        } else {
                            String info = object.getString("info");
                            toast(info);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * 支付结束
     */
    private void jumpPayEnding() {

        // The extras depend on the purchase. A direct purchase with totalIntegral 0 passes
        // totalPrice as the double extra "price"; otherwise, and always for cart orders,
        // totalIntegral goes as the int extra "intergral". Name and area are always added, and the
        // activity finishes after starting the result screen.
        Intent intent = new Intent(this, IntergralPayActivity.class);
        if (type.equals("good")) {
            if (totalIntegral == 0) {
                intent.putExtra("price", totalPrice);
                Log.d(TAG, "jumpPayEnding: ");
            } else {
                intent.putExtra("intergral", totalIntegral);
            }
        } else {
            intent.putExtra("intergral", totalIntegral);
        }
        intent.putExtra("name", name);
        intent.putExtra("area", area);
        startActivity(intent);
        finish();
    }

    /**
     * Result screen for wallet and voucher payments. price is stored as "price" for the wallet (3)
     * or "voucher" for vouchers (4), and as neither for any other selectType. balance is passed as
     * a String, so 88.5 becomes "88.5".
     */
    private void jumpPayEnding(double price, double balance) {

        Intent intent = new Intent(this, IntergralPayActivity.class);
        if (selectType == 3) {
            intent.putExtra("price", price);
        } else if (selectType == 4) {
            intent.putExtra("voucher", price);
        }
        intent.putExtra("balance", "" + balance);
        intent.putExtra("name", name);
        intent.putExtra("area", area);

        startActivity(intent);
        finish();
    }

    private void jumpPayEnding(double price, double balance, double costBalance) {

        // Like the two-argument form, but the amount extras are also stored as Strings.
        Intent intent = new Intent(this, IntergralPayActivity.class);
        if (selectType == 3) {
            intent.putExtra("price", "" + price);
        } else if (selectType == 4) {
            intent.putExtra("voucher", "" + price);

        }
        intent.putExtra("balance", "" + balance);
        intent.putExtra("name", name);
        intent.putExtra("area", area);
        startActivity(intent);
        finish();
    }

    /**
     * 判断手机是否安装了微信
     *
     * @param context
     */
    public static boolean isWeixinAvilible(Context context) {
        // Scans every installed package, with flags 0, for the WeChat package name. It returns
        // true on the first match and false when the list is null or has no match.
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }


}
