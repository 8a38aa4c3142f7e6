/*
 * Lets the signed-in user change their password: the click handler checks that the new and
 * confirmation fields match, then starts a background thread that runs savePwd. savePwd posts the
 * old and new passwords, the phone and the token to the server and reads the reply's status. It
 * never touches views itself; it sends a message code to handler, which runs on the main thread
 * and either closes the screen or shows a failure toast.
 */
package com.teldaren.integralmall.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.utils.HttpRequestUtil;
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

/**
 *描述:修改密码界面
 */
public class ModifyPwdActivity extends BaseActivity {

    /**
     * Message code for a rejected change; success uses the literal 100, so the two codes must stay
     * distinct for handleMessage to tell them apart.
     */
    private static final int  SENDVERIFICATION_FAILED = 200;
    private View headerView;
    private EditText et_confirm,et_newpwd;
    private EditText et_oldpwd;
    private MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        initView();
        initHeaderView();
    }

    private void initView() {
        headerView = findViewById(R.id.headerview);
        et_confirm = (EditText) findViewById(R.id.edittext_confirm_modify_pwd);
        et_newpwd = (EditText) findViewById(R.id.edittext_pwd_modify_pwd);
        et_oldpwd = (EditText) findViewById(R.id.edittext_pwdmodify_oldpwd);
        // This instance is used only for getToken inside savePwd.
        app = new MyApplication();
    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "修改密码", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onClick(View v) {
        // Compares the exact strings, so two empty fields also match and go on to the request.
        if(et_newpwd.getText().toString().equals(et_confirm.getText().toString())){
            MyApplication.user.setUserpwd(et_confirm.getText().toString());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    savePwd();
                }
            }).start();
        }else{
            Toast.makeText(ModifyPwdActivity.this, "两次密码输入不一致，请重新输入！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created on the main thread without a Looper argument, so handleMessage runs there and may
     * touch views and call finish, which savePwd's worker thread must not do.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes other than 100 and SENDVERIFICATION_FAILED fall through and are ignored.
            switch (msg.what){
                case 100:
                    Log.i("TAG", "修改密码成功！");
                    MyApplication.user.setUserpwd(et_confirm.getText().toString());
                    finish();
                    break;
                case SENDVERIFICATION_FAILED:
                    Toast.makeText(ModifyPwdActivity.this, "修改密码失败！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    //在子线程中提交密码修改请求
    private void savePwd(){
        try {
            URL url = new URL("http://203.0.113.10:8080/IntegralShop/user/findPwd");
            HttpURLConnection conn =(HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            // The body is assembled by hand with unquoted keys, and each value is escaped by
            // JSONObject.quote, so a password a"b is sent as "a\"b"; String.valueOf turns a null
            // phone or token into the text null.
            String json = "{uph:"+JSONObject.quote(String.valueOf(MyApplication.user.getUserphone()))
                    +",token:"+JSONObject.quote(String.valueOf(app.getToken()))
                    +",opwd:"+JSONObject.quote(et_oldpwd.getText().toString())
                    +",pwd:"+JSONObject.quote(et_newpwd.getText().toString())
                    +"}";
            // The whole JSON text is URL-encoded as the single form field jsonString, which
            // matches the form Content-Type set above.
            String params = "jsonString="+URLEncoder.encode(json, "utf-8");
            os.write(params.getBytes("utf-8"));
            os.flush();
            // HttpURLConnection throws IOException here for error statuses, so those replies end
            // in the catch blocks below and no message reaches handler.
            InputStream is = conn.getInputStream();
            String result = HttpRequestUtil.streamToStr(is);
            Log.i("TAG", "conn="+conn.getResponseCode());
            Log.i("TAG", "result="+result);
            // Success is signalled only when both the HTTP code and the body's status string are
            // 200; any other body status sends the failure code.
            if (conn.getResponseCode() == 200) {
                if (NetUtil.isNetworkAvailable(this)){
                    JSONObject object = new JSONObject(result);
                    // A reply without status throws JSONException, which is caught below, so no
                    // toast is shown and the screen stays open.
                    String status = object.getString("status");
                    if(status.equals("200")){
                        handler.sendEmptyMessage(100);
                        Log.i("TAG", "handler");
                    }else{
                        handler.sendEmptyMessage(SENDVERIFICATION_FAILED);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
