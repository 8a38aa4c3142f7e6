/*
 * Shows the user's card: two QR codes for the app's download pages, generated on the device, and
 * the user's registration referral code (vid) taken from the shared user object. upLoading
 * refreshes that shared user from the user-centre endpoint, copying each field the response
 * contains, and then redraws the referral line.
 */
package com.teldaren.integralmall.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CardActivity extends BaseActivity {
    private static final String TAG = "CardActivity";

    private View headerView;//头部视图

    private ImageView ivAndroid;
    private ImageView ivIos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        initView();
        initHeaderView();
    }

    private void initView() {
        headerView = findViewById(R.id.headerview);

        ivAndroid = (ImageView) findViewById(R.id.iv_android);
        ivIos = (ImageView) findViewById(R.id.iv_ios);
        // Both codes are drawn as 550×550 bitmaps while onCreate runs, before the screen is first
        // shown.
        Bitmap bitmap = CodeUtils.createImage("https://www.pgyer.com/example-app", 550, 550, null);
        ivAndroid.setImageBitmap(bitmap);

        Bitmap bitmap1 = CodeUtils.createImage("https://itunes.apple.com/us/app/example-app/id0000000000", 550, 550, null);
        ivIos.setImageBitmap(bitmap1);

        // Shows whatever vid the shared user already holds; the line changes only after upLoading
        // refreshes it.
        initData();
    }

    private void initData() {
        // A null vid shows a busy message asking the user to refresh, instead of an empty code.
        if (MyApplication.user.getVid() != null) {
            ((TextView) findViewById(R.id.tv_cardac_showcard)).setText("注册推荐码：  " + MyApplication.user.getVid());
        } else {
            ((TextView) findViewById(R.id.tv_cardac_showcard)).setText("服务器繁忙，请刷新再试");
        }
    }

    //刷新
    public void upLoading() {
        String GET_URL = "http://203.0.113.10:8080/IntegralShop/user/userCenter";
        // The body is a single form field, jsonString, holding loosely quoted JSON text; a user id
        // of 42 gives {uid:'42'}.
        OkHttpUtils
                .post()
                .url(GET_URL)
                .addParams("jsonString", "{uid:'" + MyApplication.user.getUserId() + "'}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures are only logged, and the card text keeps its previous
                        // value.
                        Log.d(TAG, "onError: +e" + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.d(TAG, "onResponse: +response" + response);
                            JSONObject object = new JSONObject(response);
                            // Any status other than "200" shows a busy toast and leaves the user
                            // object unchanged. A malformed body only prints the stack trace.
                            if (object.getString("status").equals("200")) {
                                JSONObject data = object.getJSONObject("data");
                                // Each field is copied only when present, so a missing key keeps
                                // the cached value. status is the exception: when absent it falls
                                // back to -1.
                                if (data.has("balance")) {
                                    double balance = data.getDouble("balance");
                                    MyApplication.user.setBalance(balance);
                                }
                                if (data.has("integral")) {
                                    int integral = data.getInt("integral");
                                    MyApplication.user.setIntegral(integral);
                                }
                                if (data.has("status")) {
                                    MyApplication.user.setStatus(data.getInt("status"));
                                } else {
                                    MyApplication.user.setStatus(-1);
                                }
                                if (data.has("nick")) {
                                    MyApplication.user.setNickname(data.getString("nick"));
                                }
                                if (data.has("vid")) {
                                    MyApplication.user.setVid(data.getString("vid"));
                                }
                                if (data.has("portrait")) {
                                    //判断是否上传了头像 ， data.getString("portrait").length()>5
                                    if (data.getString("portrait").length() > 5) {
                                        MyApplication.user.setMyPortraitUrl(data.getString("portrait"));
                                    }
                                }
                                if (data.has("birth")) {
                                    MyApplication.user.setBirth(data.getString("birth"));
                                }
                                // Same display rule as initData, repeated so the refreshed vid
                                // appears without restarting the screen.
                                if (MyApplication.user.getVid() != null) {
                                    ((TextView) findViewById(R.id.tv_cardac_showcard)).setText("注册推荐码：  " + MyApplication.user.getVid());
                                }else {
                                    ((TextView) findViewById(R.id.tv_cardac_showcard)).setText("服务器繁忙，请刷新再试");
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
     * 初始化headerView
     */
    private void initHeaderView() {
        // 标题
        setHeaderTitle(headerView, "我的名片", ActionBarConstant.Position.CENTER);
        // 返回按钮
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CardActivity.this.finish();
                    }
                });

    }

}
