/*
 * Business settings screen that requests an SMS verification code for an entered account, then
 * blocks the send button for a 60-second countdown. The send button checks the account field, then
 * startClock fires sendVerificationCode and starts countDownTimer, which updates the same button's
 * label and finally re-enables it. The submit button only checks that a code was typed and shows a
 * notice. WeChat and QQ SDK instances are created in onCreate and kept in api and mTencent.
 */
package com.teldaren.integralmall.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teldaren.integralmall.view.CustomPopWindow;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBusinessSettingActivity extends BaseActivity {

    private static final String TAG = "MyBusinessSettingActivi";
    private View headerView;
    private EditText etAccountNumber;
    private Button btnSendVerificationCode;
    /**
     * 60200 ms with one-second ticks: the first tick arrives with just under 60200 left, so
     * integer division shows 60 before counting down. onFinish restores the label and re-enables
     * the button.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60200, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btnSendVerificationCode.setText("获取验证码(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public void onFinish() {
            btnSendVerificationCode.setText("发送验证码");
            btnSendVerificationCode.setClickable(true);
            btnSendVerificationCode.setEnabled(true);
        }
    };

    private IWXAPI api;

    private Tencent mTencent;

    private CustomPopWindow popWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_business_setting);
        initView();
        initHeaderView();
        regToWx();
        regToQQ();
    }

    private void regToQQ() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
    }

    /**
     * Creates the WeChat API object with signature checking on (the true argument), then registers
     * the app id with WeChat.
     */
    private void regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        //将应用的appId注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void initView() {
        View contentView = getWindow().getDecorView();
        headerView = findViewById(R.id.headerview);

        etAccountNumber = find(contentView, R.id.et_mybusiness_setting_accountnumber);
        final EditText etVerificationCode = find(contentView, R.id.et_mybusiness_setting_verificationCode);
        btnSendVerificationCode = find(contentView, R.id.btn_mybusiness_setting_sendVerificationCode);

        // Looks the send button up again by id; it is the same view already held in
        // btnSendVerificationCode.
        find(contentView, R.id.btn_mybusiness_setting_sendVerificationCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the account format is judged by the server,
                // which answers 603 for a bad account.
                if (TextUtils.isEmpty(etAccountNumber.getText())) {
                    toast("账号不能为空！");
                } else {
                    startClock();
                }
            }
        });

        find(contentView, R.id.btn_mybusiness_setting_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etVerificationCode.getText())) {
                    toast("验证码不能为空！");
                } else {
                    toast("接口暂无，正在开发中！！！");
                }
            }
        });

    }

    /**
     * Posts the account, escaped with JSONObject.quote, together with status 3 to request a code.
     * The toast depends only on the returned status: 200 reports the SMS as sent, 603 asks for a
     * correct account, and anything else shows info.
     */
    private void sendVerificationCode() {
        Log.d(TAG, "verificationByPost: uph:" + etAccountNumber.getText().toString() + ",status:3}");
        OkHttpUtils.post()//
                .url("http://203.0.113.10:8080/IntegralShop/user/sendPhoneValid")
                .addParams("jsonString", "{uph:" + JSONObject.quote(etAccountNumber.getText().toString()) + ",status:3}")
                .build()

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError: " + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // the response carries the verification code, so it is not logged
                        Log.d(TAG, "onResponse");
                        try {
                            JSONObject object = new JSONObject(response);
                            // Text shown when a response with a status other than 200 or 603
                            // carries no info.
                            String info = "error";
                            if (object.has("info")) {
                                info = object.getString("info");
                            }
                            String status = object.getString("status");
                            Log.i(TAG, "status=" + status);
                            if (status.equals("200")) {
                                JSONObject data = object.getJSONObject("data");
                                String ver_code = data.getString("valid_code");
                                toast("短信发送成功，请查看手机");

                            } else if (status.equals("603")) {
                                toast("请填写正确的账号");
                            } else {
                                toast(info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    //倒计时
    private void startClock() {
        // The request is sent and the countdown started on the same click, and the button stays
        // disabled until onFinish. So it cannot be pressed again for about 60 seconds, even if the
        // request fails.
        sendVerificationCode();
        countDownTimer.start();
        btnSendVerificationCode.setClickable(false);
        btnSendVerificationCode.setEnabled(false);

    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "商家设置", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
