/*
 * Registration screen: the user enters a phone number, requests an SMS verification code, picks a
 * province and city in a bottom dialog, then submits. getCode posts the phone number to the
 * send-code endpoint and stores the returned code in iCode. It then starts a three-minute
 * countdown that keeps the code button disabled. onAddressSelected records provinceId and cityId
 * and shows their names in tvAddress. doGetDate reads every field and checks them in a fixed order
 * against iCode and the address label; only then does it post the registration, and a 200 status
 * closes the screen.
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

import chihane.jdaddressselector.AddressSelector;
import chihane.jdaddressselector.BottomDialog;
import chihane.jdaddressselector.OnAddressSelectedListener;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.jdaddress.SecondListAddressProvider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the address-selection callback for both the selector and
 * the dialog.
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener, OnAddressSelectedListener {
    private EditText etPhonenum;
    private EditText etCode;
    private EditText etPwd;
    private EditText etReferencename;
    private EditText etConfirm;
    private Button btnCode;
    private TextView tvAddress;
    /**
     * Snapshots of the input views, re-read at the start of getCode and doGetDate rather than kept
     * in sync while typing.
     */
    private String phone;
    private String code;
    private String pwd;
    private String referencename;
    private String confirm;
    private String address;
    /**
     * A new timer is created on each successful code request in getCode.
     */
    private MyCountDownTimer mTimer;
    private BottomDialog dialog;
    /**
     * Set only by onAddressSelected and 0 before any pick; doGetDate relies on the address label
     * check to block submission until a region is chosen.
     */
    private int provinceId,cityId;
    /**
     * Verification code returned by the server; it stays null until a code request succeeds, so
     * doGetDate rejects any typed code before then.
     */
    private String iCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        initView();
    }

    private void initView() {
        etPhonenum = findViewById(R.id.et_phonenum);
        etCode = findViewById(R.id.et_code);
        etPwd = findViewById(R.id.et_pwd);
        etReferencename = findViewById(R.id.et_referencename);
        etConfirm = findViewById(R.id.et_confirm);
        btnCode = findViewById(R.id.btn_code);
        tvAddress = findViewById(R.id.tv_address);
        tvAddress.setOnClickListener(this);
        findViewById(R.id.btn_regist).setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);

        // The selector takes its province and city lists from SecondListAddressProvider and is
        // shown inside the BottomDialog. Both report a pick to onAddressSelected, which also
        // dismisses the dialog.
        AddressSelector selector=new AddressSelector(this);
        selector.setOnAddressSelectedListener(this);
        selector.setAddressProvider(new SecondListAddressProvider());
        dialog=new BottomDialog(this);
        dialog.setContentView(selector.getView());
        dialog.setOnAddressSelectedListener(this);
    }

    /**
     * The phone number is checked only for emptiness and for a length of exactly 11 characters, so
     * a 10-digit entry gets the format toast and sends nothing.
     */
    private void getCode(){
        phone=etPhonenum.getText().toString();
        if (TextUtils.isEmpty(phone)){
            toast("手机号码不能为空");
        }else if (phone.length()!=11){
            toast("手机号码格式不正确");
        }else {
            // The request body is a JSON object sent as the form field jsonString, with status 1
            // next to the phone number.
            final JSONObject object=new JSONObject();
            try {
                object.put("uph",phone);
                object.put("status",1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OkHttpUtils
                    .post()
                    .url("http://203.0.113.10:8080/IntegralShop/user/sendPhoneValid")
                    .addParams("jsonString",object.toString())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A network failure only writes a log entry; no toast appears and the
                            // button stays clickable.
                            Log.d("TAG", "onError: "+e);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // the response carries the verification code, so it is not logged
                            Log.d("TAG", "onResponse");
                            JSONObject object = null;
                            // info defaults to an empty string, so a failure response without an
                            // info key shows an empty toast.
                            String info="";
                            try {
                                object = new JSONObject(response);
                                if (object.has("info")){
                                    info = object.getString("info");
                                }
                                // status is read as a string and compared to "200". A missing
                                // status, data or valid_code key throws JSONException and ends in
                                // the catch below, so neither the countdown nor a toast happens.
                                if (object.getString("status").equals("200")) {
                                    JSONObject j=object.getJSONObject("data");
                                    String ver_code = j.getString("valid_code");
                                    iCode=ver_code;
                                    //启动三分钟倒计时，期间不能重新获取验证码
                                    mTimer = new MyCountDownTimer(3*60*1000, 1000);
                                    mTimer.start();
                                    // The button stays unclickable until onFinish restores it.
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
    }
    /**
     * Drives the countdown text on btnCode and re-enables the button once the time runs out.
     */
    class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnCode.setText("重新获取");
            btnCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, e.g. 179400 ms remaining shows (179s).
            btnCode.setText("(" + millisUntilFinished / 1000 + "s)");

        }
    }

    /**
     * Checks run in order and stop at the first failure, so each tap shows at most one toast and
     * posts nothing unless every check passes.
     */
    private void doGetDate(){
        phone=etPhonenum.getText().toString();
        code=etCode.getText().toString();
        pwd=etPwd.getText().toString();
        confirm=etConfirm.getText().toString();
        referencename=etReferencename.getText().toString();
        address=tvAddress.getText().toString();
        if (TextUtils.isEmpty(phone)){
            toast("手机号码不能为空");
        }else if (phone.length()!=11){
            toast("手机号码格式不正确");
        }else if (TextUtils.isEmpty(code)){
            toast("验证码不能为空");
        }else if (TextUtils.isEmpty(iCode) || !code.equals(iCode)){
            toast("验证码不正确");
        }else if (TextUtils.isEmpty(pwd)){
            toast("设置密码不能为空");
        }else if (!pwd.equals(confirm)){
            toast("两次输入密码不一致");
        }else if (TextUtils.isEmpty(referencename)){
            toast("推荐人会员号不能为空");
        }else if (address.contains("请选择")){
            toast("请选择所在省市");
        }else {
            final JSONObject object=new JSONObject();
            try {
                object.put("uph",phone);
                object.put("pwd",pwd);
                // The referrer member number from etReferencename is sent under the key vid.
                object.put("vid",referencename);
                object.put("provinceId",provinceId);
                object.put("cityId",cityId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OkHttpUtils
                    .post()
                    .url("http://203.0.113.10:8080/IntegralShop/user/register")
                    .addParams("jsonString",object.toString())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.d("TAG", "onError: "+e);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.d("TAG", "onResponse: "+response);
                            JSONObject object = null;
                            String info="";
                            try {
                                object = new JSONObject(response);
                                if (object.has("info")){
                                    info = object.getString("info");
                                }
                                if (object.getString("status").equals("200")) {
                                    JSONObject j=object.getJSONObject("data");
                                    // uid is read but its value is not kept; if it is missing, the
                                    // read throws and the success toast and finish are skipped.
                                    j.getString("uid");
                                    toast("注册成功");
                                    // finish closes the screen and returns to whichever activity
                                    // launched it.
                                    finish();
                                } else {
                                   toast(info);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Only views given this listener arrive here. Back finishes the screen, register runs
        // validation and submission, the address label opens the region dialog, and btn_code
        // requests a code.
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_regist:
                doGetDate();
                break;
            case R.id.tv_address:
                dialog.show();
                break;
            case R.id.btn_code:
                getCode();
                break;
        }
    }

    @Override
    public void onAddressSelected(Province province, City city, County county, Street street) {
        // Only province and city are kept; the county and street arguments are ignored.
        provinceId=province.id;
        cityId=city.id;
        // The two names are joined with no separator between them.
        tvAddress.setText(province.name + city.name);
        dialog.dismiss();
    }
}
