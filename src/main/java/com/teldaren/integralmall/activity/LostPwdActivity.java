/*
 * Drives a password-reset screen: the user enters an 11-character phone number, requests an SMS
 * code, types a new password twice and submits. Both network requests run on plain background
 * threads and report back only through the shared Handler, which updates buttons and toasts. On
 * success, the Handler opens LoginActivity and finishes. The code returned by the send-code
 * request is kept in the static verificationcode field, and onRegist compares the typed code
 * against it before posting the new password. A KjCountDownTimer is given the same Handler, whose
 * cases 1 and 2 relabel the code button.
 */
package com.teldaren.integralmall.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.utils.HttpRequestUtil;
import com.teldaren.integralmall.utils.KjCountDownTimer;
import com.teldaren.integralmall.utils.NetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LostPwdActivity extends BaseActivity {

    private static final String TAG = "LostPwdActivity";
    /**
     * These are the message codes the Handler switches on. They must stay distinct from each
     * other, from the timer codes 1 and 2 below, and from the literal 200 case in the Handler.
     */
    private static final int SENDSMSSUCCESS = 101;
    private static final int PWDANDCONFRIMNOTEMPTY = 102;
    private static final int PWDANDCONFRIMNISEMPTY = 103;
    private static final int PHONELENGTHISTRUE = 104;
    private static final int PHONELENGTHISFALSE = 105;
    private static final int REGIST_SUCCESS = 106;
    private static final int REGIST_FAILED = 107;
    private static final int SENDVERIFICATION_SUCCESS = 108;
    private static final int SENDVERIFICATION_FAILED = 109;
    private static final int WEBCONNECTION_FAILED = 110;
    private static final int PHONEISREPEAT = 111;
    private BroadcastReceiver smsReceiver;
    private IntentFilter filter2;
    LinearLayout layout_first;
    EditText et_phonenum;
    EditText et_pwd;
    EditText et_confirm;
    EditText et_verificationcode;
    Button btn_getverificationcode;
    Button btn_lostpwd;

    private String sms_verificationcode;
    /**
     * This field is static, so the last received code outlives a single instance of this activity.
     * It is null until the first send-code reply with status "200", which is why onRegist tests it
     * with TextUtils.isEmpty before calling equals.
     */
    private static String verificationcode;
    /**
     * Only jumponlayer overwrites this value. registByPost logs it, but it sends the phone
     * EditText's text instead.
     */
    private String phone = "110";
    private KjCountDownTimer kJCountDownTimer;
    /**
     * The Handler treats 1 as a countdown tick whose obj holds the remaining milliseconds, and 2
     * as the point to restore the idle button label.
     */
    private static final int UI_KAI_JIANG_DAO_JI_SHI_MSG = 1;
    private static final int UI_KAI_JIANG_ZHONG_MSG = 2;
    /**
     * The total is 60000 ms with 1000 ms steps, so the button label counts down from about 60s.
     */
    private long mSetTotalTime = 60 * 1000;
    private long mSetDownValue = 1000;
    private String showTimer;
    private View headerView;
    private ProgressWheel wheel;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SENDVERIFICATION_SUCCESS:
                    Toast.makeText(LostPwdActivity.this, "短信发送成功，请查看手机", Toast.LENGTH_SHORT).show();
                    // This keeps the server-issued code for onRegist to compare. obj is the
                    // valid_code string sent by verificationByPost.
                    verificationcode = msg.obj.toString();
                    Log.i(TAG, "verificationcode received");
                    break;
                case SENDVERIFICATION_FAILED:
                    // verificationByPost puts "error" in obj when the reply has no info field, so
                    // that case shows a generic toast instead of the server text.
                    if (!msg.obj.toString().equals("error")) {
                        Toast.makeText(LostPwdActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LostPwdActivity.this, "发送异常！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case UI_KAI_JIANG_DAO_JI_SHI_MSG:
                    // obj holds the remaining milliseconds, and integer division drops the
                    // remainder, so 59000 becomes "59" and 59500 also becomes "59". parseInt
                    // throws if obj is not an integer string.
                    showTimer = "" + (Integer.parseInt(msg.obj.toString()) / 1000);
                    SpannableString sp = new SpannableString("获取验证码  (" + showTimer + "s)");

                    btn_getverificationcode.setText(sp);
                    btn_getverificationcode.setTextColor(getResources().getColor(R.color.white));
                    btn_getverificationcode.setTextSize(12);
                    break;
                case UI_KAI_JIANG_ZHONG_MSG:

                    btn_getverificationcode.setText("获得验证码");
                    btn_getverificationcode.setTextColor(getResources().getColor(R.color.black));
                    btn_getverificationcode.setTextSize(15);
                    break;
                case SENDSMSSUCCESS:
                    Toast.makeText(LostPwdActivity.this, "已接收短信", Toast.LENGTH_SHORT).show();
                    break;
                case PWDANDCONFRIMNISEMPTY:
                    btn_lostpwd.setClickable(false);
                    btn_lostpwd.setEnabled(false);
                    break;
                case PWDANDCONFRIMNOTEMPTY:
                    btn_lostpwd.setClickable(true);
                    btn_lostpwd.setEnabled(true);
                    break;
                case 200:
                    btn_lostpwd.setClickable(false);
                    btn_lostpwd.setEnabled(false);
                    break;
                case PHONELENGTHISFALSE:
                    btn_getverificationcode.setTextColor(getResources().getColor(R.color.white));
                    btn_getverificationcode.setTextSize(15);
                    break;
                case PHONELENGTHISTRUE:
                    btn_getverificationcode.setTextColor(getResources().getColor(R.color.white));
                    btn_getverificationcode.setTextSize(12);
                    break;
                case REGIST_SUCCESS:
                    // On success the wheel is filled, LoginActivity is started and this screen
                    // finishes, so Back does not return to the filled-in form.
                    wheel.setInstantProgress(100);
                    Log.i(TAG, "REGIST_SUCCESS.result=" + msg.obj);
                    Toast.makeText(LostPwdActivity.this, "修改成功，请牢记新密码！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(LostPwdActivity.this,
                            LoginActivity.class);
                    intent.putExtra("result", "修改成功了啦啦啦啦啦了");
                    startActivity(intent);
                    btn_lostpwd.setClickable(true);
                    btn_lostpwd.setEnabled(true);
                    finish();
                    break;
                // Failure clears both password boxes so the user retypes them. The phone, the
                // typed code and the stored code are kept, so the same code can be submitted
                // again.
                case REGIST_FAILED:
                    wheel.setInstantProgress(100);
                    wheel.setVisibility(View.GONE);
                    Toast.makeText(LostPwdActivity.this, "修改失败，请重新修改！", Toast.LENGTH_SHORT).show();
                    cleanPwdandConfirm();
                    btn_lostpwd.setClickable(true);
                    btn_lostpwd.setEnabled(true);
                    break;
                // onRegist only cleared clickable, so restoring clickable is enough to make the
                // submit button usable again after a network error.
                case WEBCONNECTION_FAILED:
                    wheel.setInstantProgress(100);
                    wheel.setVisibility(View.GONE);
                    Toast.makeText(LostPwdActivity.this, "网络连接失败,请检查网络是否开启或链接WIFI！", Toast.LENGTH_SHORT).show();
                    btn_lostpwd.setClickable(true);
                    break;
                // verificationByPost sends this message for a reply status of "100". The phone box
                // is cleared so that a different number can be entered.
                case PHONEISREPEAT:
                    cleanPhone();
                    Toast.makeText(LostPwdActivity.this, "用户不存在，请直接登录或重新输入！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first, because initonClick and initHeaderView use the views it looks
        // up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_pwd);
        initView();
        initonClick();
        initHeaderView();
    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "设置密码");
        // The left header image acts as a back button and only finishes this screen.
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initonClick() {
        // This resets both buttons to their usable state. onRegist and the Handler toggle the
        // submit button afterwards.
        btn_getverificationcode.setClickable(true);
        btn_lostpwd.setClickable(true);
        btn_lostpwd.setEnabled(true);
    }

    private void initView() {
        headerView = findViewById(R.id.headerview);
        layout_first = (LinearLayout) findViewById(R.id.linearlayout_first_lostpwd);
        et_phonenum = (EditText) findViewById(R.id.edittext_phonenum_lostpwd);
        et_pwd = (EditText) findViewById(R.id.edittext_pwd_lostpwd);
        et_confirm = (EditText) findViewById(R.id.edittext_confirm_lostpwd);
        et_verificationcode = (EditText) findViewById(R.id.edittext_verificationcode_lostpwd);
        btn_getverificationcode = (Button) findViewById(R.id.button_verificationcode_lostpwd);
        btn_lostpwd = (Button) findViewById(R.id.button_success_lostpwd);
        // The timer is handed the same Handler, so countdown updates arrive through the Handler
        // cases 1 and 2 alongside the network results.
        kJCountDownTimer = new KjCountDownTimer(mSetTotalTime,
                mSetDownValue, handler);

        wheel = new ProgressWheel(this);
        // The wheel from the layout replaces the one constructed just above. It stays hidden until
        // onRegist starts a request.
        wheel = (ProgressWheel) findViewById(R.id.progress_wheel_lostpwd);
        wheel.setVisibility(View.GONE);
    }

    private void initSmsBroadcastReceiver() {
        filter2 = new IntentFilter();
        filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter2.setPriority(Integer.MAX_VALUE);
    }

    /**
     * Dispatches by view id: the code button requests an SMS code, and the submit button runs the
     * reset checks.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_verificationcode_lostpwd:
                Log.i(TAG, "开始验证码验证");
                getVerificationCode();
                break;
            case R.id.button_success_lostpwd:
                Log.i(TAG, "button_success_lostpwd");
                onRegist();
            default:
                break;
        }

    }

    /**
     * The checks run in a fixed order and stop at the first failure, each with its own toast. For
     * example, matching passwords without a requested code yield "请先获取验证码". Only when every check
     * passes does it start the POST on a new thread, since network I/O is not allowed on the main
     * thread.
     */
    private void onRegist() {
        String pwd = et_pwd.getText().toString();
        // This local shadows the phone field. registByPost rereads the EditText rather than using
        // either one.
        String phone = et_phonenum.getText().toString();
        String code = et_verificationcode.getText().toString();
        String confirm = et_confirm.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号码");
        } else if (TextUtils.isEmpty(code)) {
            toast("请输入验证码");
        } else if (TextUtils.isEmpty(pwd)) {
            toast("请输入设置密码");
        } else if (TextUtils.isEmpty(confirm)) {
            toast("请输入确定密码");
        } else if (!confirm.equals(pwd)) {
            toast("两次输入的密码不一致");
        } else if (TextUtils.isEmpty(verificationcode)) {
            toast("请先获取验证码");
        } else if (!verificationcode.equals(code)) {
            toast("输入验证码不正确");
        } else {
            //发起注册网络请求
            btn_lostpwd.setClickable(false);
            wheel.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    registByPost();
                }
            }).start();
        }

    }

    /**
     * Runs on the worker thread and never touches views directly. Every outcome that reports
     * anything does so with an empty message to the Handler.
     */
    private void registByPost() {
        try {
            String path = "http://203.0.113.10:8080/IntegralShop/user/findPwd";
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            // The value is a JSON-like object with unquoted keys. JSONObject.quote wraps and
            // escapes each field, so a password a"b is sent as "a\"b". The whole object is then
            // URL-encoded as UTF-8 to form the jsonString value.
            String params = "jsonString=" + URLEncoder.encode("{uph:" + JSONObject.quote(et_phonenum.getText().toString()) + ",pwd:" + JSONObject.quote(et_pwd.getText().toString()) + "}", "utf-8");
            os.write(params.getBytes("utf-8"));
            os.flush();
            Log.i(TAG, "uph=" + phone);
            // Both HTTP 200 and an available network are required. Otherwise the Handler gets
            // WEBCONNECTION_FAILED. A 200 reply whose JSON status is not "200" counts as a failed
            // reset rather than a connection error.
            if (conn.getResponseCode() == 200 && NetUtil.isNetworkAvailable(LostPwdActivity.this)) {
                InputStream is = conn.getInputStream();
                String result = HttpRequestUtil.streamToStr(is);
                JSONObject object = new JSONObject(result);
                // getString throws JSONException if status is missing, which the catch below also
                // reports as WEBCONNECTION_FAILED.
                String status = object.getString("status");
                Log.e(TAG, "status=" + status);
                Log.e(TAG, "result=" + result);
                if (status.equals("200")) {
                    handler.sendEmptyMessage(REGIST_SUCCESS);
                } else {
                    handler.sendEmptyMessage(REGIST_FAILED);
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
            handler.sendEmptyMessage(WEBCONNECTION_FAILED);
            e.printStackTrace();
        }
    }

    private void cleanPhoneandVerificationCode() {
        et_phonenum.setText("");
        et_verificationcode.setText("");
    }

    //清空密码和确认密码
    private void cleanPwdandConfirm() {
        et_confirm.setText("");
        et_pwd.setText("");
    }

    //密码和确认密码是否一致
    private boolean checkPwdandConfirm() {
        if (et_pwd.getText().toString().equals(et_confirm.getText().toString())) {
            return true;
        } else {
            return false;
        }
    }

    private void cleanPhone() {
        et_phonenum.setText("");
    }

    /**
     * Requires both the phone and the code boxes to be non-empty. On a matching code it records
     * the phone through jumponlayer. On a mismatch it clears only the code box.
     */
    private void toNext() {
        if (!et_phonenum.getText().toString().isEmpty() &&
                !et_verificationcode.getText().toString().isEmpty()) {
            boolean tag = checkVerificationCode();
            if (tag) {
                Toast.makeText(LostPwdActivity.this, "验证码输入正确", Toast.LENGTH_SHORT).show();
                jumponlayer();
            } else {
                cleanVerificationCode();
                Toast.makeText(LostPwdActivity.this, "验证码输入不正确，请重新输入！！！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(LostPwdActivity.this, "用户名或验证码不能为空！", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private boolean checkVerificationCode() {
        // An empty stored code is treated as a match, so any typed code passes. Otherwise the
        // typed text must equal the stored code exactly.
        if (verificationcode.isEmpty()) {
            return true;
        } else {
            if (et_verificationcode.getText().toString().equals(verificationcode)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The countdown starts before the request thread is launched, so the button shows the timer
     * whatever the reply is. A wrong length clears the phone box; checkPhone returns true for
     * every input, so length is the only gate.
     */
    private void getVerificationCode() {
        String phonenum = et_phonenum.getText().toString();
        if (checkPhoneLength(phonenum)) {
            if (checkPhone(phonenum)) {
                kJCountDownTimer.start();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "Runnable!!!!!!!");
                        verificationByPost();
                    }
                }).start();
            }

        } else {
            cleanPhone();
            Toast.makeText(LostPwdActivity.this, "电话长度不正确，请重新输入11位电话号码！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the worker thread. The phone text is placed into the body as-is, beside fixed type
     * and status values, and the body is not URL-encoded.
     */
    private void verificationByPost() {
        try {
            String path = "http://203.0.113.10:8080/IntegralShop/user/sendPhoneValid";
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            String params = "jsonString={uph:" + et_phonenum.getText().toString() + ",type:1,status:2}";
            Log.i(TAG, "params=" + params);
            os.write(params.getBytes("utf-8"));
            os.flush();

            // For HTTP error statuses HttpURLConnection throws IOException here. That exception is
            // only printed, so no Handler message is sent in that case.
            InputStream is = conn.getInputStream();
            String result = HttpRequestUtil.streamToStr(is);
            // the result carries the verification code, so it is not logged
            Log.i(TAG, "conn=" + conn.getResponseCode());
            if (conn.getResponseCode() == 200 && NetUtil.isNetworkAvailable(LostPwdActivity.this)) {
                JSONObject object = new JSONObject(result);
                // info defaults to "error" when the reply lacks it, and the Handler maps that
                // value to a generic toast.
                String info = "error";
                if (object.has("info")) {
                    info = object.getString("info");
                }
                String status = object.getString("status");
                Log.i(TAG, "status=" + status);
                // Routing by status: "200" carries data.valid_code for the Handler to store, "100"
                // is shown to the user as an unknown user, and any other status forwards info as
                // the error text.
                if (status.equals("200")) {
                    Message message = new Message();
                    JSONObject data = object.getJSONObject("data");
                    String ver_code = data.getString("valid_code");
                    message.what = SENDVERIFICATION_SUCCESS;
                    message.obj = ver_code;
                    handler.sendMessage(message);
                } else if(status.equals("100")) {
                    handler.sendEmptyMessage(PHONEISREPEAT);
                }else{
                    Message message = new Message();
                    message.what = SENDVERIFICATION_FAILED;
                    message.obj = info;
                    handler.sendMessage(message);
                }
            } else {
                handler.sendEmptyMessage(WEBCONNECTION_FAILED);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void cleanVerificationCode() {
        et_verificationcode.setText("");
    }

    //验证电话号长度
    private boolean checkPhoneLength(String phonenum) {
        // length counts UTF-16 chars, so exactly 11 characters of any kind pass. For example,
        // "12345678901" passes, while 10 or 12 characters fail.
        if (phonenum.length() == 11) {
            return true;
        } else {
            return false;
        }
    }

    private boolean checkPhone(String phonenum) {
        if (!phonenum.isEmpty()) {

        }
        return true;
    }

    public void onBack(View v) {
        // Starts a new LoginActivity and then finishes this screen.
        Intent intent = new Intent(LostPwdActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void jumponlayer() {
        // Only stores the typed phone number in the phone field, which registByPost logs.
        phone = et_phonenum.getText().toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
