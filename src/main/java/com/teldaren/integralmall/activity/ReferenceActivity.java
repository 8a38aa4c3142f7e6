/*
 * Finishes a third-party login by collecting a referrer member number (vid) and a province and
 * city before posting everything to the login endpoint. initIntent stores the profile extras and
 * the login type. searchReference looks up the referrer by the entered vid and shows their
 * nickname, phone and portrait. onAddressSelected, called from the bottom-dialog picker, stores
 * provinceId, cityId and the address label. initPost checks the vid and the address label, then
 * sends the login; on success it stores the uid, token and profile in MyApplication.user and opens
 * HomeActivity. The progress wheel and the login button swap visibility while a login request is
 * pending.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import chihane.jdaddressselector.AddressSelector;
import chihane.jdaddressselector.BottomDialog;
import chihane.jdaddressselector.OnAddressSelectedListener;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import com.bumptech.glide.Glide;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.jdaddress.SecondListAddressProvider;
import com.teldaren.integralmall.tencent.CircleImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferenceActivity extends BaseActivity implements OnAddressSelectedListener {

    private static final String TAG = "ReferenceActivity";
    private TextView tvAddress;
    private Button btn_login;
    private EditText et_reference;
    /**
     * "qqid" or "wxid" decides which open-id key initPost sends.
     */
    private String type;
    private View headerView;
    private String nickName;
    private String portrait;
    private String uuid;
    private String lon;
    private String lat;
    /**
     * A field, not a local: it is set only when a login response has info, so a non-200 toast can
     * show an earlier response's text, or null if none was received.
     */
    private String info;
    private String vid;
    private MyApplication app;
    private BottomDialog dialog;
    private CircleImageView civPortrait;
    private TextView tv_hintInfo;
    private TextView tv_nickname;
    private TextView tv_phone;
    private LinearLayout layout_phone;
    private LinearLayout layout_nickname;
    /**
     * Filled by onAddressSelected; 0 until the user picks an address.
     */
    private int provinceId;
    private int cityId;
    private ProgressWheel wheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reference);
        // The extras must be stored before initView wires the login button, because initPost reads
        // them.
        initIntent();
        initView();
        initHeaderView();
    }

    private void initIntent() {
        Intent intent = getIntent();
        // If there is no intent, every profile field stays null.
        if(intent != null){
            nickName = intent.getStringExtra("nickName");
            portrait = intent.getStringExtra("portrait");
            uuid = intent.getStringExtra("uuid");
            lon = intent.getStringExtra("lon");
            lat = intent.getStringExtra("lat");
            type = intent.getStringExtra("type");
        }
    }

    private void initPost() {
        // Stays empty when type is neither "qqid" nor "wxid", so no id key is added.
        String requestInfo = "";
        if(type.equals("qqid")){
            // JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes, so
            // the open id stays a valid JSON string.
            requestInfo = "qqid:" + JSONObject.quote(MyApplication.user.getOpenId());
        }else if (type.equals("wxid")){
            requestInfo = "wxid:" + JSONObject.quote(MyApplication.user.getOpenId());
        }
        vid = et_reference.getText().toString();
        if(TextUtils.isEmpty(vid)){
            toast("会员号不能为空");
            return;
        }

        // tvAddress keeps its placeholder prompt until onAddressSelected replaces it, so finding
        // the placeholder substring means no address has been chosen yet.
        if(tvAddress.getText().toString().contains("请选择")){
            toast("请选择所在省市");
            return;
        }
        // Hiding the button stops a second login while one is pending; the error, non-200 and
        // parse-failure paths all restore it.
        wheel.setVisibility(View.VISIBLE);
        btn_login.setVisibility(View.GONE);

        Log.d(TAG, "initPost: " + requestInfo + ",lon:" + MyApplication.user.getLongtitude()
                + ",lat:" + MyApplication.user.getLatitude() + ",nick:\"" + nickName + "\",portrait:\"" + portrait
                + "\",uuid:\"" + uuid + "\",vid:\"" + et_reference.getText().toString() + "\"");
        OkHttpUtils.post()
                .url("http://203.0.113.10:8080/IntegralShop/user/login")
                .addParams("jsonString", "{" + requestInfo + ",lon:" + MyApplication.user.getLongtitude()
                        + ",lat:" + MyApplication.user.getLatitude() + ",nick:" + JSONObject.quote(nickName) + ",portrait:" + JSONObject.quote(portrait)
                        + ",uuid:" + JSONObject.quote(uuid) + ",vid:" + JSONObject.quote(et_reference.getText().toString()) + ",provinceId:" + provinceId
                        + ",cityId:" + cityId + "}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError: " + e);
                        toast("请求错误");
                        wheel.setInstantProgress(100);
                        wheel.setVisibility(View.GONE);
                        btn_login.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // status is read first, so a response without it throws into the catch
                            // block, which restores the button.
                            String status = jsonObject.getString("status");
                            if(jsonObject.has("info")){
                                info = jsonObject.getString("info");
                            }
                            Log.i(TAG, "status=" + status);
                            if(status.equals("200")){
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                String uid = dataObject.getString("uid");
                                MyApplication.user.setUserId(uid);
                                String token = dataObject.getString("token");
                                // saveToken is called on the MyApplication instance that initView
                                // creates with new.
                                app.saveToken(token);
                                // Optional fields are copied only when present; a missing key
                                // leaves the value already held in MyApplication.user.
                                if(dataObject.has("portrait")){
                                    MyApplication.user.setMyPortraitUrl(dataObject.getString("portrait"));
                                }
                                if(dataObject.has("unick")){
                                    MyApplication.user.setNickname(dataObject.getString("unick"));
                                }
                                if(dataObject.has("vid")){
                                    MyApplication.user.setVid(dataObject.getString("vid"));
                                }

                                Intent intent = new Intent(ReferenceActivity.this, HomeActivity.class);
                                startActivity(intent);
                                // The activity finishes, so pressing back from HomeActivity does
                                // not return to this screen.
                                finish();
                            }else{
                                toast(info);
                                wheel.setInstantProgress(100);
                                wheel.setVisibility(View.GONE);
                                btn_login.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("服务器繁忙，请稍后再试");
                            wheel.setInstantProgress(100);
                            wheel.setVisibility(View.GONE);
                            btn_login.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void initView() {
        headerView = findViewById(R.id.headerview);
        app = new MyApplication();
        AddressSelector addressSelector = new AddressSelector(this);
        addressSelector.setOnAddressSelectedListener(this);
        // The picker takes its address lists from SecondListAddressProvider.
        addressSelector.setAddressProvider(new SecondListAddressProvider());
        dialog = new BottomDialog(this);
        dialog.setContentView(addressSelector.getView());
        // The listener is set on both the selector and the dialog; either one delivers
        // onAddressSelected.
        dialog.setOnAddressSelectedListener(this);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        findViewById(R.id.ll_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });
        et_reference = (EditText) findViewById(R.id.edittext_referencename_reference);
        wheel = new ProgressWheel(this);
        wheel = (ProgressWheel) findViewById(R.id.progress_wheel_reference);
        // Hidden until a login request starts.
        wheel.setVisibility(View.GONE);
        btn_login = (Button) findViewById(R.id.btn_referrnce_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initPost();
            }
        });
        findViewById(R.id.button_reference_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchReference();
            }
        });
        tv_hintInfo = (TextView) findViewById(R.id.tv_hintInfo_reference);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname_reference);
        tv_phone = (TextView) findViewById(R.id.tv_phonenum_reference);
        civPortrait = (CircleImageView) findViewById(R.id.civ_reference_portrait);
        layout_phone = (LinearLayout) findViewById(R.id.layout_reference_phone);
        layout_nickname = (LinearLayout) findViewById(R.id.layout_reference_nickname);
    }

    /**
     * A lookup only: it changes what is shown, while initPost reads the vid from the field again
     * when it sends the login.
     */
    private void searchReference() {
        Log.d(TAG, "initPost: vid:\"" + et_reference.getText().toString() + "\"");
        if(TextUtils.isEmpty(et_reference.getText())) {
            toast("会员号为空！！！");
            return;
        }
        OkHttpUtils.post()
                .url("http://203.0.113.10:8080/IntegralShop/user/recommend")
                .addParams("jsonString", "{vid:" + JSONObject.quote(et_reference.getText().toString()) + "}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError: " + e);
                        toast("服务器繁忙，请稍后再试");
                        civPortrait.setVisibility(View.GONE);
                        layout_nickname.setVisibility(View.GONE);
                        layout_phone.setVisibility(View.GONE);
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // Here info is a local read with getString, so a response without info
                            // throws into the catch block even when status is 200.
                            String info = jsonObject.getString("info");
                            Log.i(TAG, "status=" + status);
                            Log.i(TAG, "result=" + response);
                            if(status.equals("200")){
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                if(dataObject.has("nick")){
                                    tv_nickname.setText("" + dataObject.getString("nick"));
                                }
                                if(dataObject.has("uph")){
                                    tv_phone.setText("" + dataObject.getString("uph"));
                                }
                                if(dataObject.has("portrait")){
                                    // The portrait value is a path relative to the server base, so
                                    // it is appended to the base before Glide loads it.
                                    Log.d(TAG, "url: http://203.0.113.10:8080/IntegralShop" + dataObject.getString("portrait"));
                                    Glide.with(ReferenceActivity.this)
                                            .load("http://203.0.113.10:8080/IntegralShop" + dataObject.getString("portrait"))
                                            .dontAnimate()
                                            .placeholder(R.mipmap.minefrag_portrait_placeholder)
                                            .into(civPortrait);
                                }
                                // The three result views are shown only on success; the error and
                                // non-200 paths hide them, while a parse failure leaves them as
                                // they were.
                                tv_hintInfo.setText("推荐人信息展示");
                                civPortrait.setVisibility(View.VISIBLE);
                                layout_nickname.setVisibility(View.VISIBLE);
                                layout_phone.setVisibility(View.VISIBLE);

                            }else{
                                civPortrait.setVisibility(View.GONE);
                                layout_nickname.setVisibility(View.GONE);
                                layout_phone.setVisibility(View.GONE);
                                toast(info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("服务器繁忙，请稍后再试");
                        }
                    }
                });
    }


    private void initHeaderView() {
        setHeaderTitle(headerView, "推荐人", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onAddressSelected(Province province, City city, County county, Street street) {
        // Only the province and city are used; the county and street are ignored.
        provinceId = province.id;
        cityId = city.id;
        // The label gets province and city suffixes and no longer contains the placeholder, so the
        // address check in initPost then passes.
        tvAddress.setText(province.name + "省" + city.name + "市");
        dialog.dismiss();

    }
}
