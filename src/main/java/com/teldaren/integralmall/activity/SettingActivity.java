/*
 * Settings screen that opens sub-screens for the login password, pay password, notifications and
 * about page, and handles logout. exitLogin clears the session at once when no user id is stored;
 * otherwise it posts the id to the logout endpoint on a background thread. secLogin reports the
 * outcome through handler messages, and only the success message runs exitLoginSuccess on the main
 * thread. exitLoginSuccess resets MyApplication.user, clears the saved token and stored
 * credentials, starts LoginActivity, calls extiApp on the application instance and finishes.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.User;
import com.teldaren.integralmall.utils.HttpRequestUtil;
import com.teldaren.integralmall.utils.NetUtil;
import com.teldaren.integralmall.utils.PreferenceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */

public class SettingActivity extends BaseActivity {
    /**
     * Message codes posted from secLogin's worker thread to handler; they only need to differ from
     * each other.
     */
    private static final int WEBCONNECTION_FAILED = 100;
    private static final int SENDVERIFICATION_FAILED = 200;//退出登录失败
    private static final int SENDVERIFICATION_SUCCESS = 201;//退出登录成功
    /**
     * Used only for saveToken in exitLoginSuccess.
     */
    MyApplication app;
    private View headerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initHeaderView();
        app = new MyApplication();
    }

    private void initView() {
        headerView = findViewById(R.id.headerview);
    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "设置", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Public and taking a View; nothing in this class registers it as a listener.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.layout_setting_midify_pwd:
                startActivity(new Intent(this,ModifyPwdActivity.class));
                break;
            case R.id.layout_setting_setpaypassword:
                startActivity(new Intent(this, SettingPayPasswordActivity.class));
                break;
            case R.id.layout_setting_new_sms_notification:
                startActivity(new Intent(this,NewSmsNotificationActivity.class));
                break;
            case R.id.layout_setting_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.btn_setting_exit:
                //安全退出
                exitLogin();
                break;
            default:
                break;
        }
    }

    private void exitLogin(){
        // A null or empty user id skips the network call and logs out locally straight away.
        if (MyApplication.user.getUserId()!=null&& MyApplication.user.getUserId().length()>0){
            // secLogin does blocking I/O, so it runs on a new thread, and its results come back
            // only through handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    secLogin();
                }
            }).start();
        }else {
            exitLoginSuccess();
        }
    }
    private void exitLoginSuccess(){
        Log.i("TAG", "退出登录！");
        // The in-memory user, the token and the stored phone and password are all reset before
        // LoginActivity is started.
        MyApplication.user=new User();
        app.saveToken("");
        PreferenceUtils.putString("phone","");
        PreferenceUtils.putString("password","");
        startActivity(new Intent(this,LoginActivity.class));
        MyApplication.getInstance().extiApp();
        finish();
    }
    /**
     * handler的引用。
     **/
    private Handler handler = new Handler() {

        // The handler is created during activity construction with the no-argument constructor, so
        // it runs on the main thread and can show toasts and start activities.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WEBCONNECTION_FAILED:
                    Toast.makeText(SettingActivity.this, "网络异常，请连接网络后继续使用", Toast.LENGTH_SHORT).show();
                    break;
                case SENDVERIFICATION_FAILED: //退出登录失败
                    Toast.makeText(SettingActivity.this, "退出登录失败！", Toast.LENGTH_SHORT).show();
                    break;
                case SENDVERIFICATION_SUCCESS: //退出登录成功
                    exitLoginSuccess();
                break;
                default:
                    break;
            }
        }
    };
    /**
     * 退出登录接口：/IntegralShop/user/escLogin 请求方式：post 传递参数：uid
     */
    private void secLogin() {
        // The user id is written into the jsonString form field of a URL-encoded POST.
        try {
            URL url = new URL("http://203.0.113.10:8080/IntegralShop/user/escLogin");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream os = conn.getOutputStream();

            String params = "jsonString={,uid:'"+MyApplication.user.getUserId()+"'}";
            Log.i("TAG", "params=" + params);
            os.write(params.getBytes("utf-8"));
            os.flush();

            //读取返回数据
            InputStream is = conn.getInputStream();
            String result = HttpRequestUtil.streamToStr(is);

            Log.i("TAG", "conn=" + conn.getResponseCode());
            Log.i("TAG", "result=" + result);


            // getInputStream throws IOException for HTTP error codes, so most failures reach the
            // IOException branch before this check. Here a non-200 code, or NetUtil reporting no
            // network, gives the connection-failure toast.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK && NetUtil.isNetworkAvailable(this)) {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                if (status.equals("200")) {
                    handler.sendEmptyMessage(SENDVERIFICATION_SUCCESS);
                    Log.i("TAG", "handler");
                } else {
                    handler.sendEmptyMessage(SENDVERIFICATION_FAILED);
                }
            } else {
                handler.sendEmptyMessage(WEBCONNECTION_FAILED);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // Any I/O failure, including an unreachable server, gives the same connection-failure
            // toast.
            handler.sendEmptyMessage(WEBCONNECTION_FAILED);
            e.printStackTrace();
        } catch (JSONException e) {
            // A malformed body or a missing status ends here without sending a message, so the
            // user sees no toast and stays logged in.
            e.printStackTrace();
        }
    }

}
