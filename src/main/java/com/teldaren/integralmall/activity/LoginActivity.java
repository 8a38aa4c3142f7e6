/*
 * Handles sign-in. onCreate builds the form, prefilled with the phone and password last saved in
 * preferences, and reads the last known location so its coordinates can go into the request. A
 * login tap swaps the button for a progress wheel and posts the phone, password, coordinates and a
 * device UUID. On success the user id, profile fields and token are stored on the shared user and
 * in preferences, and the home screen opens. Every failure path puts the button back through
 * resetLogin.
 */
package com.teldaren.integralmall.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.utils.PreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";
    private View headerView;
    private EditText et_phonenum;
    private EditText et_pwd;
    private Button btn_login;
    private ProgressWheel wheel;
    private MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initHeaderView();
        initLocation();
    }

    private void initView() {
        headerView = findViewById(R.id.headerview);
        app = new MyApplication();
        et_phonenum = (EditText) findViewById(R.id.et_phonenum);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_phonenum.setText(PreferenceUtils.getString("phone"));
        et_pwd.setText(PreferenceUtils.getString("password"));
        wheel = (ProgressWheel) findViewById(R.id.wheel);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A request is sent only when isEmpty reports the fields as filled. Hiding the
                // button while the wheel shows stops a second tap from sending a duplicate request
                // until resetLogin restores it.
                if (!isEmpty(et_phonenum, et_pwd)) {
                    wheel.setVisibility(View.VISIBLE);
                    btn_login.setVisibility(View.GONE);
                    initPost();
                }
            }
        });
        findViewById(R.id.btn_lostpwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpTo(LostPwdActivity.class, true);
            }
        });
        findViewById(R.id.btn_quickregist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpTo(RegistActivity.class, false);
            }
        });
    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "登录", ActionBarConstant.Position.CENTER);
    }

    /**
     * 定位：取最近一次位置，并解析出地址
     */
    private void initLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // getProviders(true) lists only enabled providers. The loop takes the first one with a
            // cached fix and stops there, even if geocoding that fix yields nothing.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    // Coordinates are stored before geocoding, so they are kept when
                    // getFromLocation throws IOException and the catch below ends the method.
                    MyApplication.user.setLongtitude(location.getLongitude());
                    MyApplication.user.setLatitude(location.getLatitude());
                    List<Address> list = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // The address line and the province and city names are saved only when the
                    // geocoder returns a result with a first address line.
                    if (list != null && list.size() > 0 && list.get(0).getAddressLine(0) != null) {
                        MyApplication.user.setAddStr(list.get(0).getAddressLine(0));
                        PreferenceUtils.putString("province", list.get(0).getAdminArea());
                        PreferenceUtils.putString("city", list.get(0).getLocality());
                    }
                    break;
                }
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
        }
    }

    private void initPost() {
        final String phone = et_phonenum.getText().toString();
        final String pwd = et_pwd.getText().toString();
        // Phone and password go through JSONObject.quote, which adds quotes and escapes special
        // characters. The coordinates are appended as plain numbers and the UUID inside literal
        // quotes, and the whole text is sent as one jsonString form field.
        OkHttpUtils.post()
                .url("http://203.0.113.10:8080/IntegralShop/user/sign")
                .addParams("jsonString", "{uph:" + JSONObject.quote(phone) + ",pwd:" + JSONObject.quote(pwd)
                        + ",lon:" + MyApplication.user.getLongtitude() + ",lat:" + MyApplication.user.getLatitude()
                        + ",uuid:\"" + getMyUUID() + "\"}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError: " + e);
                        toast("网络异常,请检查网络是否开启！");
                        resetLogin();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a status string of exactly "200" counts as success. Any other
                            // status clears both fields so the user types them again.
                            if (jsonObject.getString("status").equals("200")) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                MyApplication.user.setUserId(object.getString("uid"));
                                app.saveToken(object.getString("token"));
                                MyApplication.user.setUserphone(phone);
                                // portrait, nick and vid are optional in the reply; when one is
                                // absent the user keeps the value it already held.
                                if (object.has("portrait")) {
                                    MyApplication.user.setMyPortraitUrl(object.getString("portrait"));
                                }
                                if (object.has("nick")) {
                                    MyApplication.user.setNickname(object.getString("nick"));
                                }
                                if (object.has("vid")) {
                                    MyApplication.user.setVid(object.getString("vid"));
                                }
                                // Credentials are saved only after a successful sign-in, and
                                // initView reads them back on the next launch.
                                PreferenceUtils.putString("phone", phone);
                                PreferenceUtils.putString("password", pwd);
                                jumpTo(HomeActivity.class, true);
                            } else {
                                toast("用户名或密码错误，请重新输入！");
                                et_phonenum.setText("");
                                et_pwd.setText("");
                                resetLogin();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("服务器繁忙，请稍后再试");
                            resetLogin();
                        }
                    }
                });
    }

    private void resetLogin() {
        wheel.setVisibility(View.GONE);
        btn_login.setVisibility(View.VISIBLE);
    }

    private String getMyUUID() {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // nameUUIDFromBytes derives a name-based UUID, so the same ANDROID_ID always gives the
        // same UUID. The "" + prefix turns a null id into the text "null" instead of throwing.
        return UUID.nameUUIDFromBytes(("" + androidId).getBytes()).toString();
    }
}
