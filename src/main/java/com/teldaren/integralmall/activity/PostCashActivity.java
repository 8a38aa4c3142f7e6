/*
 * Withdrawal screen that collects an amount, login password, bank card number, account holder, a
 * bank chosen from a wheel and an SMS code, then posts a withdrawal trade. onResume reads the
 * "type" and "phone" extras: type "1" refreshes the balance from the server, and type "2" shows
 * the balance cached on MyApplication.user. getCode asks the server to send a code to the shown
 * phone, keeps the returned code in the code field and starts a 180-second countdown. The submit
 * handler checks the entered code against that field before cash runs. A separate button starts
 * WeChat authorization and sets the user's wechat-cash flag, which onDestroy clears. Every request
 * is a POST whose body is a single "jsonString" form parameter, and a "status" of "200" counts as
 * success.
 */
package com.teldaren.integralmall.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.utils.Util;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PostCashActivity extends BaseActivity {

    private static final String TAG = "PostCashActivity";
    private TextView tvMoney;
    private EditText etAccountNumber;
    private EditText etPassword;
    private IWXAPI api;
    private Button btn_cash;

    /**
     * Bank names offered by the wheel picker; the picker returns an index into this list, so the
     * order here is the order shown.
     */
    private ArrayList<String> sList = new ArrayList<>();

    /**
     * Read again on every resume; "1" and "2" pick the balance source and the request body, and
     * any other value leaves the balance label unset.
     */
    private String type;
    private String phone;
    /**
     * Verification code returned by the last successful getCode call; it stays null until then, so
     * the code comparison on submit fails before any code is requested.
     */
    private String code;
    private Button btnCode;
    /**
     * Replaced on each successful code request; while it runs, btnCode stays unclickable.
     */
    private MyCountDownTimer mTimer;
    private EditText etCode;
    private EditText etMaster;
    private View headerView;
    private EditText etCardNumber;
    private TextView tvPhone;
    private TextView tvType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_cash);
        initView();
        initHeaderView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extras are read in onResume rather than onCreate, so coming back to this screen, for
        // example from WeChat, refreshes the balance again for type "1".
        type = getIntent().getStringExtra("type");
        phone = getIntent().getStringExtra("phone");
        tvPhone.setText(phone);
        if (type.equals("1")) {
            initPost();
        } else if (type.equals("2")) {
            tvMoney.setText("当前余额：" + new DecimalFormat("0.00").format(MyApplication.user.getBalance()) + "元");
        }
    }

    /**
     * Posts the user id to the wallet endpoint. On status "200" with a balance in data, it stores
     * the balance on MyApplication.user so the positive-balance check on submit sees the fresh
     * value, then formats the label, e.g. 12.5 shows as "12.50". Any other status shows a
     * server-busy toast, and network errors are only logged.
     */
    private void initPost() {
        Log.d(TAG, "initPost: uid:\"" + MyApplication.user.getUserId() + "\"," +
                "page:1," +
                "rows:10");
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/main/myWallet")
                .addParams("jsonString", "{uid:\"" + MyApplication.user.getUserId() + "\"" +
                        "}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        Log.d(TAG, "onError: " + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse: " + response);
                        String info;
                        String status;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("info"))
                                info = jsonObject.getString("info");
                            status = jsonObject.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {
                                // getJSONObject throws when "data" is missing, which lands in the
                                // JSONException catch, so the label keeps its old text.
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (data.has("balance")) {
                                    MyApplication.user.setBalance(data.getDouble("balance"));
                                    tvMoney.setText("当前余额：" + new DecimalFormat("0.00").format(data.getDouble("balance")) + "元");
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

    /**
     * Fills the bank list, binds the views, creates and registers the WeChat API object and wires
     * the code, WeChat, submit and bank-type click handlers.
     */
    private void initView() {
        sList.add("招商银行");
        sList.add("工商银行");
        sList.add("建设银行");
        sList.add("浦发银行");
        sList.add("农业银行");
        sList.add("民生银行");
        sList.add("兴业银行");
        sList.add("平安银行");
        sList.add("交通银行");
        sList.add("中信银行");
        sList.add("光大银行");
        sList.add("华夏银行");
        sList.add("中国银行");
        sList.add("广发银行");
        sList.add("北京银行");
        sList.add("宁波银行");
        sList.add("邮储银行");
        // The decor view is the root handed to the BaseActivity find helper for the
        // withdrawal-specific views.
        View view = getWindow().getDecorView();
        tvType = ((TextView) findViewById(R.id.tv_type));
        tvPhone = ((TextView) findViewById(R.id.tv_phone));
        btnCode = ((Button) findViewById(R.id.btn_code));
        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        etCode = ((EditText) findViewById(R.id.et_code));
        etMaster = ((EditText) findViewById(R.id.et_master));
        etCardNumber = ((EditText) findViewById(R.id.et_card_number));
        headerView = findViewById(R.id.headerview);
        // Created here once per activity; wxlogin recreates it only if it is null.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        tvMoney = (TextView) find(view, R.id.tv_postcash_money);
        etAccountNumber = (EditText) find(view, R.id.et_postcash_accountnumber);
        etPassword = (EditText) find(view, R.id.et_postcash_pwd);
        find(view, R.id.btn_postcash_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The WeChat route needs an amount of at least 1: empty text, non-numeric text
                // such as "abc" and a value such as 0.5 all end in the same toast.
                if (TextUtils.isEmpty(etAccountNumber.getText().toString())) {
                    toast("请输入大于或等于1的值");
                    return;
                }

                try {
                    if (new Double(etAccountNumber.getText().toString()) >= 1) {
                        wxlogin();
                        // The flag is set right after the auth request is dispatched, without
                        // waiting for any reply; onDestroy resets it.
                        MyApplication.user.setWechatCash(true);
                    } else {
                        toast("请输入大于或等于1的值");
                    }
                } catch (NumberFormatException e) {
                    toast("请输入大于或等于1的值");
                }

            }
        });
        btn_cash = ((Button) find(view, R.id.btn_postcash_submit));
        btn_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and stop at the first failure, so the user sees one
                // toast at a time.
                if (TextUtils.isEmpty(etAccountNumber.getText())) {
                    toast("提现金额不能为空");
                    return;
                }
                /**
                 * 判断是否达到最低提现金额
                 */
                double mAccountNumber;
                try {
                    mAccountNumber = new Double(etAccountNumber.getText().toString());
                } catch (NumberFormatException e) {
                    // Text that does not parse, e.g. "12a", becomes 0 and so fails the minimum
                    // check below.
                    mAccountNumber = 0;//不是数字时按金额不足处理
                }
                // Bank withdrawals need at least 100: 99.99 is rejected and 100 is accepted.
                if (mAccountNumber < 100) {
                    toast("请输入大于或等于100的值");
                    return;
                }
                // Only a zero or negative cached balance stops the request here.
                if (MyApplication.user.getBalance() <= 0) {
                    toast("余额不足！！！");
                    return;
                }

                // The amount was already checked above, so in practice this chain starts at the
                // password field.
                if (TextUtils.isEmpty(etAccountNumber.getText())) {
                    toast("提现金额不能为空");
                } else if (TextUtils.isEmpty(etPassword.getText())) {
                    toast("登录密码不能为空");
                } else if (TextUtils.isEmpty(etCardNumber.getText().toString())) {
                    toast("卡号不能为空");
                } else if (TextUtils.isEmpty(etMaster.getText().toString())) {
                    toast("户主名字不能为空");
                } else if (tvType.getText().toString().equals("请选择")) {
                    toast("请选择银行卡类型");
                } else if (TextUtils.isEmpty(etCode.getText().toString())) {
                    toast("验证码不能为空");
                } else if (!etCode.getText().toString().equals(code)) {
                    toast("输入验证码不正确");
                } else {
                    cash();
                }


            }
        });
        findViewById(R.id.ll_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel reports the chosen position, which is used directly as an index into
                // sList.
                Util.alertBottomWheelOption(PostCashActivity.this, sList, new Util.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                        // Writing the bank name into tvType is what clears the placeholder check
                        // on submit and supplies bankCardName in cash.
                        tvType.setText(sList.get(postion));
                    }
                });
            }
        });
    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "提现", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Shows a waiting toast, then sends a SendAuth request with the snsapi_userinfo scope only if
     * the WeChat app is installed; if it is not, only the toast appears. This class does not
     * handle the reply.
     */
    private void wxlogin() {
        Toast.makeText(this, "开始绑定微信,唤醒微信需要等待几秒，请稍后", Toast.LENGTH_SHORT).show();
        if (api == null) {

            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        }
        if (api.isWXAppInstalled()) {

            api.registerApp("YOUR_WECHAT_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
        }
    }

    /**
     * 提现
     */
    private void cash() {
        // Both types send the same fields, amount text, password, card number, bank name and
        // holder name, with accountType 3; type "2" also adds businessId 111.
        JSONObject jsonObject = new JSONObject();
        try {
            if (type.equals("2")) {
                jsonObject.put("uid", MyApplication.user.getUserId());
                jsonObject.put("price", etAccountNumber.getText().toString());
                jsonObject.put("accountType", 3);
                jsonObject.put("pwd", etPassword.getText().toString());
                jsonObject.put("bankCardNumbers", etCardNumber.getText().toString());
                jsonObject.put("bankCardName", tvType.getText().toString());
                jsonObject.put("openAccountName", etMaster.getText().toString());
                jsonObject.put("businessId", 111);
            } else if (type.equals("1")) {
                jsonObject.put("uid", MyApplication.user.getUserId());
                jsonObject.put("price", etAccountNumber.getText().toString());
                jsonObject.put("accountType", 3);
                jsonObject.put("pwd", etPassword.getText().toString());
                jsonObject.put("bankCardNumbers", etCardNumber.getText().toString());
                jsonObject.put("bankCardName", tvType.getText().toString());
                jsonObject.put("openAccountName", etMaster.getText().toString());
            }
        } catch (JSONException e) {
            // A put failure is only printed, and the request is still sent with whatever fields
            // were added.
            e.printStackTrace();
        }
        // The submit button is disabled for as long as the request is pending, so repeated taps
        // cannot post the same withdrawal twice. It is enabled again on a network error or a
        // non-200 status, and the screen closes on success.
        btn_cash.setEnabled(false);
        btn_cash.setClickable(false);
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/main/addTrade")
                .addParams("jsonString", jsonObject.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        Log.d(TAG, "onError: " + e);
                        btn_cash.setEnabled(true);
                        btn_cash.setClickable(true);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse: " + response);
                        // Defaults to "error", so a failure response without "info" still produces
                        // a readable toast.
                        String info = "error";
                        String status;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("info"))
                                info = jsonObject.getString("info");
                            status = jsonObject.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {
                                toast("申请提现成功！");
                                PostCashActivity.this.finish();
                            } else {
                                toast(info);
                                btn_cash.setEnabled(true);
                                btn_cash.setClickable(true);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the wechat-cash flag that the WeChat button set, so it does not outlive this
        // screen.
        MyApplication.user.setWechatCash(false);
    }

    /**
     * Takes the phone from tvPhone, filled from the "phone" extra in onResume, and posts it as
     * "uph" with status 4. On success it stores data.valid_code in code, starts the countdown and
     * locks the button until the countdown ends.
     */
    private void getCode() {
        phone = tvPhone.getText().toString();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uph", phone);
            jsonObject.put("status", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/user/sendPhoneValid")
                .addParams("jsonString", jsonObject.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        Log.d("TAG", "onError: " + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The response carries the verification code, so its body is not logged
                        Log.e("TAG", "onResponse");
                        // Empty by default, so a failure without "info" shows an empty toast.
                        String info = "";
                        String status;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("info"))
                                info = jsonObject.getString("info");
                            status = jsonObject.getString("status");

                            if (status.equals("200")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                //获取服务器返回数据
                                code = data.getString("valid_code");
                                // 180000 ms with 1000 ms ticks gives a 180-second countdown, with
                                // the button text updated about once a second.
                                mTimer = new MyCountDownTimer(180000, 1000);
                                mTimer.start();
                                // Only onFinish makes the button clickable again; a failed request
                                // never locks it.
                                btnCode.setClickable(false);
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
     * Inner class so its callbacks can update btnCode directly; it drives the resend lock for the
     * code button.
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end the button offers a resend and accepts taps again.
            btnCode.setText("重新获取");
            btnCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, e.g. 179500 ms shows "(179s)".
            btnCode.setText("(" + millisUntilFinished / 1000 + "s)");
        }
    }
}
