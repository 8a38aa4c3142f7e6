/*
 * Sends the user's feedback text to the server and reports the result. onClick starts a worker
 * thread that runs seedFeedBack, which posts the text with HttpURLConnection and reads the JSON
 * reply. The result comes back through handler, which shows a toast on the main thread and closes
 * the screen on success.
 */
package com.teldaren.integralmall.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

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

public class FeedBackActivity extends BaseActivity {
    private static final String TAG = "FeedBackActivity";
    private View headerView;
    private EditText et;
    /**
     * Message codes for handler: 100 means success, and SENDVERIFICATION_FAILED means the server
     * replied with a status other than "200".
     */
    private static final int SENDVERIFICATION_FAILED=200;
    /**
     * Created while the activity is being constructed on the main thread, so messages sent from
     * the worker thread run the toast and finish on the UI thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 100:
                    toast("添加反馈成功，谢谢您的参与，我们会越做越好！");
                    Log.i("TAG","修改成功！");
                    finish();
                    break;
                case SENDVERIFICATION_FAILED:
                    toast("获取失败，请重新发布！");
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initView();
        initHeaderView();

    }

    private void initView() {
        headerView=findViewById(R.id.headerview);
        et= (EditText) findViewById(R.id.et_feed_back);
    }
    private void initHeaderView() {
        setHeaderTitle(headerView,"意见反馈", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Nothing in this class registers it; it is public and takes a View, which is the signature a
     * layout onClick attribute requires. Empty input does nothing and shows no message.
     */
    public void onClick(View view) {
        Log.d(TAG, "onClick: ");
        if(!TextUtils.isEmpty(et.getText().toString())){
            // The request runs on a new thread because Android throws NetworkOnMainThreadException
            // for network calls made on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    seedFeedBack();

                }
            }).start();
        }

    }

    private void seedFeedBack() {
        /**
         * 提交反馈
         */
        try {
            URL url = new URL("http://203.0.113.1:8080/IntegralShop/fb/publish");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            // The content is escaped with JSONObject.quote, and the whole string is then
            // URL-encoded as the form field jsonString to match the declared content type.
            String jsonString = "{uid:'" + MyApplication.user.getUserId() + "',content:" + JSONObject.quote(et.getText().toString()) + "}";
            String params = "jsonString=" + URLEncoder.encode(jsonString, "utf-8");
            Log.i(TAG, "params=" + params);
            os.write(params.getBytes("utf-8"));
            os.flush();

            InputStream is = conn.getInputStream();
            String result  = HttpRequestUtil.streamToStr(is);
            Log.i(TAG, "conn="+conn.getResponseCode());
            Log.i(TAG, "result="+result);
            // Only an HTTP 200 with a network available reaches the status check; in every other
            // case no message is sent, so the user gets no feedback.
            if (conn.getResponseCode() == 200&& NetUtil.isNetworkAvailable(FeedBackActivity.this)) {
                JSONObject jsonObject=new JSONObject(result);
                String status=jsonObject.getString("status");
                if(status.equals("200")){
                    handler.sendEmptyMessage(100);
                    Log.i(TAG, "handler");
                }else{
                    handler.sendEmptyMessage(SENDVERIFICATION_FAILED);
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
