/*
 * Collects a name, phone number and region to apply to become a city agent, and posts them to the
 * server. Tapping the address label opens a bottom dialog with an address selector.
 * onAddressSelected stores the chosen province and city ids and writes their names into that
 * label. The submit button checks the three inputs, then sends the uid, name, phone and the two
 * ids. A "200" reply closes the screen. The right header title opens the list of earlier
 * applications.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.jdaddress.SecondListAddressProvider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请成为市代理
 */
public class CityAgencyActivity extends BaseActivity implements OnAddressSelectedListener{
    private static final String TAG = "CityAgencyActivity";
    private View headerView;
    private BottomDialog dialog;
    private TextView tvAddress;
    private EditText etNickname,etPhoneNum;
    private Button btnRequest;
    /**
     * Selector ids kept as strings and inserted into the request unquoted. They start empty and
     * are only filled by onAddressSelected.
     */
    private String provinceId="",cityId="",countyId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_agency);
        initView();
        initHeaderView();
    }

    private void initHeaderView() {
        /*设置标题栏*/
        setHeaderTitle(headerView,"申请成为市代理", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right-side header text opens AgencyRecordsActivity on top of this screen; this
        // screen is not finished.
        setHeaderTitle(headerView, R.color.activity_bg, "申请记录", ActionBarConstant.Position.RIGHT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CityAgencyActivity.this, AgencyRecordsActivity.class));
            }
        });
    }

    private void initView() {
        headerView = findViewById(R.id.headerview);
        etNickname = (EditText) findViewById(R.id.edittext_nickname_agency);
        etPhoneNum = (EditText) findViewById(R.id.edittext_phonenum_agency);
        // The selector supplies the address levels through SecondListAddressProvider. The same
        // listener is registered on both the selector and the dialog, and both lead to
        // onAddressSelected.
        AddressSelector selector = new AddressSelector(this);
        selector.setOnAddressSelectedListener(this);
        selector.setAddressProvider(new SecondListAddressProvider());
        dialog = new BottomDialog(this);
        dialog.setContentView(selector.getView());
        dialog.setOnAddressSelectedListener(this);
        tvAddress = (TextView) findViewById(R.id.tv_address_agency);
        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
        btnRequest = (Button) findViewById(R.id.btn_regist_agency);
        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "request.onClick: ");
                requestAgencyByPost();
            }
        });
    }

    @Override
    public void onAddressSelected(Province province, City city, County county, Street street) {
        // province and city are dereferenced without a check, so this callback needs both. county
        // may be null, in which case countyId keeps its earlier value.
        provinceId = province.id + "";
        cityId = city.id + "";
        if (county != null) countyId = county.id + "";
        Log.d(TAG, "onAddressSelected: " +
                        "provinceId:" + provinceId
                        + ",cityId:" + cityId
                        + ",countyId:" + countyId
        );
        String s = (province == null ? "" : province.name) +
                (city == null ? "" : city.name) +
                (county == null ? "" : county.name);
        toast(s);
        // The label shows province plus city. If the city name is null it shows only the province,
        // and if that is also null it falls back to "中国".
        if (city.name != null)
            tvAddress.setText(province.name + city.name);
        else if (province.name != null)
            tvAddress.setText(province.name);
        else
            tvAddress.setText("中国");
        // The dialog is closed only after the ids and the label have been updated.
        dialog.dismiss();
    }

    /**
     * Checks phone first, then name, then whether the address label still shows its prompt text.
     * Only the first failing check is shown.
     */
    private void requestAgencyByPost() {
        if (TextUtils.isEmpty(etPhoneNum.getText().toString())) {
            toast("号码不能为空");
        } else if (TextUtils.isEmpty(etNickname.getText().toString())) {
            toast("姓名不能为空");
        } else if (tvAddress.getText().toString().equals("选择所在地区")) {
            toast("请选择所在地区");
        } else {
            // Name and phone pass through JSONObject.quote, so quotes or backslashes typed by the
            // user are escaped. countyId is not sent.
            OkHttpUtils.post()
                    .url("http://203.0.113.10:8080/IntegralShop/agency/requestAgency")
                    .addParams("jsonString",
                    "{uid:\"" + MyApplication.user.getUserId() + "\","
                            + "name:" + JSONObject.quote(etNickname.getText().toString()) + ","
                            + "uph:" + JSONObject.quote(etPhoneNum.getText().toString()) + ","
                            + "pid:" + provinceId + ","
                            + "cid:" + cityId + "}"
                    )
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.d(TAG, "onError: "+e);
                    toast("服务器繁忙");
                }

                @Override
                public void onResponse(String response, int id) {
                    Log.d(TAG, "onResponse: " + response);
                    JSONObject object = null;
                    try {
                        object = new JSONObject(response);
                        String info = "error";
                        if (object.has("info")) info = object.getString("info");
                        String status = object.getString("status");
                        Log.i(TAG, "response=" + response);
                        // On "200" the screen closes after the toast. Any other status shows the
                        // server's info text, or "error" if there is none.
                        if (status.equals("200")) {
                            toast("申请已提交，请耐心等待！");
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

}
