/*
 * Shows the in-app help page in a WebView under a header with a centered title and a back button
 * that finishes the activity. onCreate must look up the header and loading views first, because
 * the header setup and the WebView's progress callback both read those fields. Load progress
 * appears as a percentage in the loading text, which is hidden once the page reaches 100. A
 * separate POST asks the server for a file of type 1 and reacts only with a toast, and only when
 * the reply status is not "200". onDestroy tears the WebView down before the base class runs.
 */
package com.teldaren.integralmall.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用帮助
 */
public class UseHelpActivity extends BaseActivity
{
    private static final String TAG = "UseHelpActivity";
    private View headerView;
    private WebView webView;
    private TextView loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_help);

        initView();
        initHeaderView();
        init();
    }

    /**
     * Sends type=1 as a form parameter. The reply is expected to be JSON with a string "status"
     * field, and a parse failure only prints the stack trace.
     */
    private void initPost() {
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/manager/readFile").addParams("type", 1 + "").build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError: " + "+e"+e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.d(TAG, "onResponse: "+"+response"+response);
                            JSONObject object = new JSONObject(response);
                            // Any status other than "200" shows the busy message; a successful
                            // reply is not read any further.
                            if(!object.getString("status").equals("200")){
                                toast("服务器繁忙");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    private void initView() {
        headerView = findViewById(R.id.headerview);
        loading = (TextView) findViewById(R.id.tv_userhelp_load);
    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "使用帮助", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        webView = (WebView) findViewById(R.id.webview_usehelp);//标签中的id
        Log.d(TAG, "init: "+"http://203.0.113.10:8080/IntegralShop/doc/ushelp.html");
        webView.loadUrl("http://203.0.113.10:8080/IntegralShop/doc/ushelp.html");
        webView.getSettings().setJavaScriptEnabled(true);
        // Returning true after loading the URL into the same view keeps every link navigation
        // inside this WebView instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            //WebView显示的Title
            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100. For example, 42 shows "42%" while the label stays
                // visible.
                if (newProgress < 100) {
                    String progress = newProgress + "%";
                    loading.setText(progress);
                } else if (newProgress == 100) {
                    //加载完毕
                    String progress = newProgress + "%";
                    loading.setText(progress);
                    // At 100 the final "100%" is written first, and then the label is removed from
                    // the layout.
                    loading.setVisibility(View.GONE);
                }
            }

        });
    }

    public void onClick(View v){
    }

    @Override
    protected void onDestroy() {
        // Blank content is loaded and history cleared before the view is detached from its parent
        // and destroyed. Detaching comes first because a WebView is meant to be out of the view
        // hierarchy when destroy() is called, and the field is nulled so nothing uses the
        // destroyed view.
        if (webView != null) {
            //加载null内容
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            //清除历史记录
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
