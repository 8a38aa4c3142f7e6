/*
 * Lets the user set a payment password. onClick checks that both fields are filled and equal, then
 * posts the user id, the stored token and the new password in one jsonString field. A "200" status
 * shows a success toast and closes the screen; otherwise the server's info text is shown when the
 * reply has one.
 */
package com.teldaren.integralmall.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码
 */
public class SettingPayPasswordActivity extends BaseActivity {

    private static final String TAG = "SettingPayPasswordActivity";
    private View headerView;
    private EditText et_pwd;
    private EditText et_confirm;
    /**
     * Used only for getToken, which reads preferences through the application's static context.
     */
    private MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pay_password);
        initView();
        initHeaderView();
    }

    private void initView() {
        headerView = findViewById(R.id.headerview);
        et_pwd = (EditText) findViewById(R.id.et_paypassword);
        et_confirm = (EditText) findViewById(R.id.et_paypassword_confirm);
        app = new MyApplication();
    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "设置支付密码", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onClick(View view) {
        if (isEmpty(et_pwd, et_confirm)) {
            return;
        }
        // The comparison is exact string equality, so "1234" and "1234 " count as different and no
        // request is sent.
        if (!et_pwd.getText().toString().equals(et_confirm.getText().toString())) {
            toast("两次输入的密码不一致");
            return;
        }
        OkHttpUtils.post()
                .url("http://203.0.113.10:8080/IntegralShop/user/setPayPwd")
                .addParams("jsonString", "{uid:\"" + MyApplication.user.getUserId()
                        + "\",token:" + JSONObject.quote(app.getToken())
                        + ",pwd:" + JSONObject.quote(et_pwd.getText().toString()) + "}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError: " + e);
                        toast("服务器繁忙，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("status").equals("200")) {
                                toast("支付密码设置成功");
                                finish();
                            } else if (object.has("info")) {
                                toast(object.getString("info"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
