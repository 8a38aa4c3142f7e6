/*
 * Runs the merchant screen. At creation, MyApplication.user's status picks one of three panels:
 * the start-apply layout, the finished layout or the application form scroll view. For statuses 1
 * and 2 it also loads the saved merchant record. The form gathers store details, a server-issued
 * phone code, a province and city from a bottom address dialog, a location from a map screen, and
 * up to six photos that upload one at a time. Uploaded server paths collect in imagePaths.
 * Submission checks each field in a fixed order and then posts one hand-built JSON string; success
 * closes the activity.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import chihane.jdaddressselector.AddressSelector;
import chihane.jdaddressselector.BottomDialog;
import chihane.jdaddressselector.OnAddressSelectedListener;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import com.bumptech.glide.Glide;
import com.nanchen.compresshelper.CompressHelper;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.adapter.SpinnerAdapter;
import com.teldaren.integralmall.adapter.StoreFrontSelectPhotoAdapter;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.jdaddress.SecondListAddressProvider;
import com.teldaren.integralmall.text.BaiduMapActivity;
import com.teldaren.integralmall.utils.GifSizeFilter;
import com.teldaren.integralmall.utils.PreferenceUtils;
import com.teldaren.integralmall.utils.TlfxUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the address listener for both the AddressSelector and its BottomDialog. The public
 * onClick(View) dispatches on view id to submit, load categories or open the merchant sub-screens.
 */
public class MyBusinessActivity extends BaseActivity implements OnAddressSelectedListener {
    private static final String TAG = "MyBusinessActivity";
    private View headerView;
    private LinearLayout layout_applysettled;
    private LinearLayout layout_applyending;
    private ScrollView sv_applyinfo;
    private Button btn_apply;
    private Button btn_startApply;
    private TextView tv_startApply;
    private ProgressWheel wheel;
    private Spinner spinner_firstlevel;
    private Spinner spinner_secondlevel;
    /**
     * Each adapter shows one name list. The name lists and id lists below are parallel: the
     * spinner position indexes both, so they must always be cleared and refilled together.
     */
    SpinnerAdapter adapterFirst;
    SpinnerAdapter adapterSecond;
    /**
     * Index i of firstLevelItems is the name shown for the id at index i of firstLevelId; the same
     * pairing holds for the second-level pair.
     */
    List<String> firstLevelItems;
    List<Integer> firstLevelId;
    List<String> secondLevelItems;
    List<Integer> secondLevelId;
    private ImageView iv_photo;
    private EditText et_storename;
    private EditText et_owner;
    private EditText et_ownerphone;
    private EditText et_fee;
    private EditText et_storephoneone;
    private EditText etDiscount;
    private EditText et_verificationCode;
    /**
     * Seeded from the user's stored coordinates in initView and replaced by the map result;
     * submission sends both as quoted strings.
     */
    private double lon;
    private double lat;
    private TextView tv_localarea;
    private TextView tv_sendVerificationCode;
    private String weizhi;
    private Uri imageUri;
    private File output;
    private StoreFrontSelectPhotoAdapter storePhotoAdapter;
    private int span;

    private static final int CUT_OK = 500;
    private static final int CROP_PHOTO_ONE = 200;
    /**
     * Request code for the Matisse picker; onActivityResult matches on it.
     */
    private static final int REQUEST_CODE_CHOOSE_FULL_PHOTO_FIRST = 400;
    /**
     * Server path from the most recent successful upload.
     */
    private String imgPath = "";
    /**
     * Server-side image paths returned by uploads, in the order responses arrive. A new picker
     * result clears it, submission joins it with commas, and an empty list blocks submission.
     */
    private List<String> imagePaths;

    private String address;
    private static final int REQUEST_CODE_PICK_IMAGE_ONE = 300;
    private TextView tvAddress;
    /**
     * Bottom sheet that hosts the AddressSelector view; tapping tvAddress shows it and
     * onAddressSelected dismisses it.
     */
    private BottomDialog dialog;
    /**
     * Both stay 0 until onAddressSelected runs. Validation checks the tvAddress label, not these
     * ids.
     */
    private int provinceId;
    private int cityId;

    private boolean isTimeEnd = false;
    private boolean isTokenLogin = false;

    /**
     * Runs for 60200 ms with 1000 ms ticks. It is started only from a successful code-send
     * response, so a failed send leaves the label clickable for a retry.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60200, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder: 45999 ms shows 45, and the first tick near
            // 60200 ms shows 60.
            tv_sendVerificationCode.setText("获取验证码(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public void onFinish() {
            tv_sendVerificationCode.setText("发送验证码");
            tv_sendVerificationCode.setClickable(true);
            tv_sendVerificationCode.setEnabled(true);
        }
    };
    /**
     * Code returned by the server in valid_code. Submission compares the typed code to it exactly;
     * while it is null or empty, submission is refused.
     */
    private String ver_code;
    /**
     * Updated by the spinner listeners. Submission reads ids from the parallel lists by spinner
     * position instead.
     */
    private int firstCategrayId = 0;
    private int secondCategrayId = 0;

    /**
     * initView must run first: initPost, initData and the network callbacks all write to views and
     * lists it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_mall);
        initView();
        // The merchant record is fetched only for statuses 1 and 2. The request is asynchronous,
        // so its fields land after initData has already chosen the visible panel.
        if (MyApplication.user.getStatus() == 1 || MyApplication.user.getStatus() == 2) {
            initPost();
        }
        initData();
        initHeaderView();
    }

    /**
     * Posts the user id as jsonString and, on status "200" with a data object, copies name,
     * phones, owner, address, categories and cover into the form widgets.
     */
    private void initPost() {
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/business/getMyBussinessInfo")
                .addParams("jsonString", "{uid:\"" + MyApplication.user.getUserId() + "\"}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError: " + e);
                        toast("服务器繁忙");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            // Falls back to "error" so the failure toast always has text when the
                            // reply omits info.
                            String info = "error";
                            if (jsonObject1.has("info")){
                                info = jsonObject1.getString("info");
                            }
                            String status = jsonObject1.getString("status");
                            Log.i(TAG, "response=" + response);
                            // The status is compared as a string; getString turns a numeric JSON
                            // status into its text, so 200 and "200" both match.
                            if (status.equals("200")) {
                                if (jsonObject1.has("data")){
                                    JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                                    et_storename.setText("" + jsonObject2.getString("name"));
                                    et_ownerphone.setText("" + jsonObject2.getString("uph"));
                                    et_owner.setText("" + jsonObject2.getString("owner"));
                                    // A tel value may hold several comma-separated numbers; only
                                    // the first is shown, so "111,222" puts "111" in the field.
                                    if (jsonObject2.getString("tel").contains(",")) {
                                        et_storephoneone.setText("" + jsonObject2.getString("tel").split(",")[0]);
                                    } else {
                                        et_storephoneone.setText("" + jsonObject2.getString("tel"));
                                    }
                                    tv_localarea.setText("" + jsonObject2.getString("address"));
                                    weizhi = jsonObject2.getString("address");
                                    // Maps each saved category id to a spinner position through
                                    // the parallel id lists. This only finds a match if the
                                    // category lists are already filled when the reply arrives.
                                    spinner_firstlevel.setSelection(firstLevelId.indexOf(jsonObject2.getInt("type_id")));
                                    spinner_secondlevel.setSelection(secondLevelId.indexOf(jsonObject2.getInt("sub_type_id")));
                                    Glide.with(MyApplication.context)
                                            .load("http://203.0.113.10:8080/IntegralShop" + jsonObject2.getString("cover").replace(",", ""))
                                            .dontAnimate()
                                            .error(R.mipmap.app_icon)
                                            .placeholder(R.mipmap.mybusiness_addpicture)
                                            .into(iv_photo);
                                }
                            } else {
                                toast(info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Chooses the visible panel and button state from the user status. Status 4 also starts the
     * category fetch, which reveals the form. Status -1 waits for the start button. Any other
     * value leaves the layout's default visibility.
     */
    private void initData() {
        Log.d(TAG, "(MyApplication.user.getStatus(): " + MyApplication.user.getStatus());
        Log.d(TAG, "status: ");
        // Status 0 shows the start panel with the button disabled and relabelled with a waiting
        // message, so no new application can start.
        if (MyApplication.user.getStatus() == 0) {
            layout_applysettled.setVisibility(View.VISIBLE);
            sv_applyinfo.setVisibility(View.GONE);
            layout_applyending.setVisibility(View.GONE);
            tv_startApply.setTextSize(12);
            tv_startApply.setVisibility(View.GONE);
            btn_startApply.setVisibility(View.VISIBLE);
            btn_startApply.setText("您正在审核中，请您耐心等待！！！");
            btn_startApply.setTextSize(14);
            btn_startApply.setEnabled(false);
            btn_startApply.setClickable(false);
        } else if (MyApplication.user.getStatus() == 1 || MyApplication.user.getStatus() == 2) {
            layout_applysettled.setVisibility(View.GONE);
            sv_applyinfo.setVisibility(View.GONE);
            layout_applyending.setVisibility(View.VISIBLE);
            tv_startApply.setText("您还不是商家，点击下方的按钮申请");
            tv_startApply.setTextSize(12);
            btn_startApply.setVisibility(View.VISIBLE);
            tv_startApply.setVisibility(View.VISIBLE);
            btn_startApply.setEnabled(true);
            btn_startApply.setClickable(true);

        }else if (MyApplication.user.getStatus() == 3) {
            layout_applysettled.setVisibility(View.VISIBLE);
            layout_applyending.setVisibility(View.GONE);
            sv_applyinfo.setVisibility(View.GONE);
            btn_startApply.setVisibility(View.INVISIBLE);
            tv_startApply.setText("您已经被暂停服务，请联系管理员修改状态！");
            tv_startApply.setTextSize(18);
            toast("您已经被暂停服务，请联系管理员修改状态！");
            tv_startApply.setVisibility(View.VISIBLE);
            btn_startApply.setEnabled(true);
            btn_startApply.setClickable(true);

        } else if (MyApplication.user.getStatus() == 4) {
            layout_applysettled.setVisibility(View.GONE);
            sv_applyinfo.setVisibility(View.VISIBLE);
            layout_applyending.setVisibility(View.GONE);
            btn_startApply.setVisibility(View.VISIBLE);
            tv_startApply.setText("您还不是商家，点击下方的按钮申请");
            tv_startApply.setTextSize(12);
            toast("您的申请被驳回，请修改资料后再次提交！");
            tv_startApply.setVisibility(View.VISIBLE);
            btn_startApply.setEnabled(true);
            btn_startApply.setClickable(true);
            getCategrayByPost();
        } else if (MyApplication.user.getStatus() == -1) {
            layout_applysettled.setVisibility(View.VISIBLE);
            sv_applyinfo.setVisibility(View.GONE);
            layout_applyending.setVisibility(View.GONE);
            tv_startApply.setText("您还不是商家，点击下方的按钮申请");
            tv_startApply.setTextSize(12);
            btn_startApply.setVisibility(View.VISIBLE);
            tv_startApply.setVisibility(View.VISIBLE);
            btn_startApply.setEnabled(true);
            btn_startApply.setClickable(true);
        }

    }

    /**
     * Binds views and seeds location and address from the user. Builds both spinners over empty
     * lists, then wires the photo, verification, map and address-dialog listeners.
     */
    private void initView() {
        lon = MyApplication.user.getLongtitude();
        lat = MyApplication.user.getLatitude();
        View decorView = getWindow().getDecorView();
        headerView = findViewById(R.id.headerview);

        layout_applysettled = (LinearLayout) findViewById(R.id.layout_mybusiness_startapply);
        layout_applyending = (LinearLayout) findViewById(R.id.layout_mybusiness_applysucccess);
        sv_applyinfo = (ScrollView) findViewById(R.id.sv_mybusiness);
        wheel = new ProgressWheel(this);
        wheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        // The progress wheel stays hidden until submitapplyInfoPost swaps it in for the apply
        // button.
        wheel.setVisibility(View.GONE);


        btn_apply = (Button) find(decorView, R.id.button_mybusiness_apply);
        btn_startApply = (Button) find(decorView, R.id.btn_mybusiness_applysettled);
        tv_startApply = (TextView) find(decorView, R.id.tv_mybusiness_applysettled);

        spinner_firstlevel = (Spinner) findViewById(R.id.spinner_mybusiness_firstlevel);
        firstLevelItems = new ArrayList<>();
        firstLevelId = new ArrayList<>();
        adapterFirst = new SpinnerAdapter(this, firstLevelItems);
        spinner_firstlevel.setAdapter(adapterFirst);
        // Drop-down offset and width are passed as raw pixel values.
        spinner_firstlevel.setDropDownVerticalOffset(80);
        spinner_firstlevel.setDropDownWidth(650);
        spinner_firstlevel.setPopupBackgroundResource(R.drawable.spinner_item_bg);
        // Changing the first-level category empties the second-level lists and refreshes the
        // adapter before requesting new sub-types. This keeps the second spinner from showing
        // sub-types of the previous category while the request runs.
        spinner_firstlevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Records the id paired with the chosen name through the parallel list.
                firstCategrayId = firstLevelId.get(pos);
                if (firstLevelId.size() > 0) {
                    secondLevelItems.clear();
                    secondLevelId.clear();
                    adapterSecond.notifyDataSetChanged();
                    getSecondCategrayByPost(firstLevelId.get(pos));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.i(TAG, "onNothingSelected");
            }
        });

        spinner_secondlevel = (Spinner) findViewById(R.id.spinner_mybusiness_secondlevel);
        secondLevelItems = new ArrayList<>();
        secondLevelId = new ArrayList<>();
        adapterSecond = new SpinnerAdapter(this, secondLevelItems);
        spinner_secondlevel.setAdapter(adapterSecond);
        spinner_secondlevel.setDropDownVerticalOffset(80);
        spinner_secondlevel.setDropDownWidth(650);
        spinner_secondlevel.setPopupBackgroundResource(R.drawable.spinner_item_bg);
        // Only records the id of the chosen sub-category; nothing else depends on this selection
        // at the moment it changes.
        spinner_secondlevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                secondCategrayId = secondLevelId.get(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.i(TAG, "onNothingSelected");
            }
        });
        iv_photo = (ImageView) find(decorView, R.id.iv_mybusiness_storephoto);
        // Tapping the store photo opens the multi-image picker rather than a single-image chooser.
        iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyUserIcon();
            }
        });
        imagePaths = new ArrayList<>();
        et_storename = (EditText) findViewById(R.id.et_mybusiness_storename);
        et_owner = (EditText) findViewById(R.id.et_mybusiness_owner);
        et_ownerphone = (EditText) findViewById(R.id.et_mybusiness_ownerphone);
        et_fee = (EditText) findViewById(R.id.et_mybusiness_storefee);
        et_verificationCode = (EditText) findViewById(R.id.et_mybusiness_inputverificationcode);
        tv_sendVerificationCode = (TextView) findViewById(R.id.tv_mybusiness_verification);
        // Goes through startClock, which only sends the code; the countdown starts in the send
        // response.
        tv_sendVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startClock();
            }
        });
        et_storephoneone = (EditText) findViewById(R.id.et_mybusiness_storephoneone);
        etDiscount = (EditText) findViewById(R.id.et_discount);
        LinearLayout layout_area = (LinearLayout) findViewById(R.id.layout_mybusiness_localarea);
        tv_localarea = (TextView) findViewById(R.id.tv_mybusiness_area);
        // Starts from the user's stored address text; a map result later replaces it in
        // onActivityResult.
        tv_localarea.setText(MyApplication.user.getAddStr());
        weizhi = MyApplication.user.getAddStr();
        layout_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 99 is matched in onActivityResult, which only acts when the map
                // screen returns result code 100.
                startActivityForResult(new Intent(MyBusinessActivity.this, BaiduMapActivity.class), 99);
            }
        });

        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });

        // SecondListAddressProvider feeds the province and city data. The listener is set on both
        // the selector and the dialog, so onAddressSelected receives the picked province and city.
        AddressSelector selector = new AddressSelector(this);
        selector.setOnAddressSelectedListener(this);
        selector.setAddressProvider(new SecondListAddressProvider());
        dialog = new BottomDialog(this);
        dialog.setContentView(selector.getView());
        dialog.setOnAddressSelectedListener(this);
    }

    /**
     * 发送验证码
     */
    private void sendVerificationCode() {
        Log.d(TAG, "verificationByPost: uph:" + et_ownerphone.getText().toString() + ",status:3}");
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/user/sendPhoneValid")
                .addParams("jsonString", "{uph:'" + et_ownerphone.getText().toString() + "',status:3}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError: " + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse");
                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            String info = "error";
                            if (jsonObject1.has("info")){
                                info = jsonObject1.getString("info");
                            }
                            String status = jsonObject1.getString("status");
                            Log.i(TAG, "response status=" + status);
                            if (status.equals("200")) {
                                JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                                ver_code = jsonObject2.getString("valid_code");
                                // The timer and the disabling happen together, so the label stays
                                // locked for exactly the countdown's span.
                                countDownTimer.start();
                                tv_sendVerificationCode.setClickable(false);
                                tv_sendVerificationCode.setEnabled(false);
                            } else if(status.equals("603")) {
                                toast("请填写正确的手机号");
                            }else{
                                toast(info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * 开始倒计时，并发送验证码
     */
    private void startClock() {
        sendVerificationCode();
    }


    /**
     * Sets the centred title and a left back image whose click finishes the activity.
     */
    private void initHeaderView() {
        setHeaderTitle(headerView, "我是商家", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 点击事件
     *
     * @param view
     */
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {

            // Loads the first-level categories; the follow-up second-level reply is what makes the
            // form visible.
            case R.id.btn_mybusiness_applysettled://开始申请
                getCategrayByPost();
                break;

            // Sends the form if every check in submitapplyInfoPost passes.
            case R.id.button_mybusiness_apply://申请按钮
                submitapplyInfoPost();
                break;

            case R.id.layout_mybusiness_storefront://我的店面
                intent = new Intent(this, StoreFrontActivity.class);
                break;

            case R.id.layout_mybusiness_seecomment://查看评价
                intent = new Intent(this, MyBusinessCommentActivity.class);
                break;

            case R.id.layout_mybusiness_billinginfo://对账信息
                intent = new Intent(this, MyBusinessBillingInfoActivity.class);
                break;

            // Shows a toast and also opens the settings screen.
            case R.id.layout_mybusiness_setting://设置
                toast("设置");
                intent = new Intent(this, MyBusinessSettingActivity.class);
                break;
        }
        if (null != intent) {
            startActivity(intent);
        }
    }

    /**
     * 提交商家入驻申请信息
     */
    private void submitapplyInfoPost() {

        wheel.setVisibility(View.VISIBLE);
        btn_apply.setVisibility(View.GONE);
        if (TextUtils.isEmpty(et_storename.getText())) {
            toast("店铺名称不能为空!");
            wheel.setVisibility(View.GONE);
            btn_apply.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(et_owner.getText())) {
            toast("负责人不能为空!");
            wheel.setVisibility(View.GONE);
            btn_apply.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(et_ownerphone.getText())) {
            toast("负责人联系电话不能为空!");
            wheel.setVisibility(View.GONE);
            btn_apply.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(ver_code)) {
            toast("验证码不能为空!");
            wheel.setVisibility(View.GONE);
            btn_apply.setVisibility(View.VISIBLE);
        } else if (!et_verificationCode.getText().toString().equals(ver_code)) {
            toast("验证码不正确");
            wheel.setVisibility(View.GONE);
            btn_apply.setVisibility(View.VISIBLE);
        } else if (tvAddress.getText().toString().equals("请选择")) {
            toast("请选择省市");
            wheel.setVisibility(View.GONE);
            btn_apply.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(tv_localarea.getText())) {
            toast("所在地区不能为空!");
            wheel.setVisibility(View.GONE);
            btn_apply.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(et_storephoneone.getText())) {
            toast("门店联系电话不能为空!");
            wheel.setVisibility(View.GONE);
            btn_apply.setVisibility(View.VISIBLE);
        } else if (!TlfxUtil.isDiscount(etDiscount.getText().toString())) {
            toast("请输入正确的折扣");
            wheel.setVisibility(View.GONE);
            btn_apply.setVisibility(View.VISIBLE);
        } else if (imagePaths.size() == 0) {
            toast("店面形象照不能为空!");
            wheel.setVisibility(View.GONE);
            btn_apply.setVisibility(View.VISIBLE);
        } else if (spinner_firstlevel.getSelectedItemPosition() < 0 || spinner_secondlevel.getSelectedItemPosition() < 0) {
            toast("请选择商家分类");
            wheel.setVisibility(View.GONE);
            btn_apply.setVisibility(View.VISIBLE);
        } else {
            String tel = et_storephoneone.getText().toString();
            String images = "";
            // Joins paths without a trailing comma: ["a","b","c"] becomes "a,b,c".
            for (int i = 0; i < imagePaths.size(); ++i) {
                if (i == imagePaths.size() - 1) {
                    images += imagePaths.get(i);
                } else {
                    images += imagePaths.get(i) + ",";
                }
            }
            // Builds the JSON by concatenation. Free-text fields go through JSONObject.quote,
            // which adds surrounding quotes and escapes quotes and backslashes. Ids, discount and
            // status are inserted as bare values, lon and lat are wrapped in quotes, and the
            // category ids are read from the parallel lists at the spinners' current positions.
            OkHttpUtils
                    .post()
                    .url("http://203.0.113.10:8080/IntegralShop/business/addOrUpBusiness")
                    .addParams("jsonString", "{name:" + JSONObject.quote(et_storename.getText().toString()) + ",owner:"
                            + JSONObject.quote(et_owner.getText().toString()) + ",uid:\"" + MyApplication.user.getUserId() + "\",uph:" + JSONObject.quote(et_ownerphone.getText().toString())
                            + ",provinceId:" + provinceId + ",cityId:" + cityId + ",address:" + JSONObject.quote(tv_localarea.getText().toString()) + ",lon:\"" + lon + "\",lat:\"" + lat
                            + "\",tel:" + JSONObject.quote(tel) + ",discount:" + etDiscount.getText().toString() + ",cover:\"" + images + "\",status:0,typeId:"
                            + String.valueOf(firstLevelId.get(spinner_firstlevel.getSelectedItemPosition()))
                            + ",subTypeId:" + String.valueOf(secondLevelId.get(spinner_secondlevel.getSelectedItemPosition())) + "}")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A network failure puts the apply button back so the user can send
                            // again.
                            Log.d(TAG, "onError: " + e);
                            toast("服务器繁忙");
                            wheel.setVisibility(View.GONE);
                            btn_apply.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.d(TAG, "onResponse: " + response);
                            try {
                                JSONObject jsonObject1 = new JSONObject(response);
                                String info = "error";
                                if (jsonObject1.has("info")){
                                    info = jsonObject1.getString("info");
                                }
                                String status = jsonObject1.getString("status");
                                Log.i(TAG, "response=" + response);
                                // Success closes the screen. The UI resets before finish() have no
                                // lasting effect beyond that.
                                if (status.equals("200")) {
                                    Log.e(TAG, "status: " + status);
                                    wheel.setInstantProgress(100);
                                    wheel.setVisibility(View.GONE);
                                    btn_apply.setVisibility(View.VISIBLE);
                                    sv_applyinfo.setVisibility(View.GONE);
                                    finish();
                                } else {
                                    // Any non-200 status shows the server's info text and restores
                                    // the button.
                                    toast(info);
                                    wheel.setVisibility(View.GONE);
                                    btn_apply.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * 根据网络请求获取到一级分类
     */
    private void getCategrayByPost() {
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/business/getBusTypes")
                .addParams("jsonString", "{}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError: " + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            String info = "error";
                            if (jsonObject1.has("info")){
                                info = jsonObject1.getString("info");
                            }
                            String status = jsonObject1.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {
                                JSONArray jsonArray = jsonObject1.getJSONObject("data").getJSONArray("list");
                                // Both lists are cleared before refilling, so repeated taps on the
                                // start button never duplicate entries.
                                firstLevelItems.clear();
                                firstLevelId.clear();
                                Log.d(TAG, "onResponse: " + jsonArray.toString());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    firstLevelItems.add(jsonArray.getJSONObject(i).getString("name"));
                                    firstLevelId.add(jsonArray.getJSONObject(i).getInt("id"));
                                }
                                // With an empty list there is no id to request sub-types for, so
                                // the form is not revealed by this path.
                                if (firstLevelId.size() > 0) {
                                    getSecondCategrayByPost(firstLevelId.get(0));
                                }
                                Log.d(TAG, "records: " + firstLevelItems.toString());
                                adapterFirst.notifyDataSetChanged();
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
     * Rebuilds the second-level parallel lists for typeid and refreshes their adapter. If the form
     * is hidden, it hides the other two panels and shows it. When several requests overlap, the
     * last reply to arrive defines the lists.
     */
    private void getSecondCategrayByPost(int typeid) {
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/business/getSubBusTypes")
                .addParams("jsonString", "{typeId:" + typeid + "}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError: " + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            String info = "error";
                            if (jsonObject1.has("info")){
                                info = jsonObject1.getString("info");
                            }
                            String status = jsonObject1.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {
                                JSONArray jsonArray = jsonObject1.getJSONObject("data").getJSONArray("list");
                                secondLevelItems.clear();
                                secondLevelId.clear();
                                Log.d(TAG, "onResponse: " + jsonArray.toString());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    secondLevelItems.add(jsonArray.getJSONObject(i).getString("name"));
                                    secondLevelId.add(jsonArray.getJSONObject(i).getInt("id"));
                                }
                                Log.d(TAG, "records: " + secondLevelItems.toString());
                                adapterSecond.notifyDataSetChanged();
                                // This is where the form first becomes visible for the
                                // start-button path; once visible, later replies only refresh the
                                // spinner.
                                if (sv_applyinfo.getVisibility() == View.GONE) {
                                    layout_applysettled.setVisibility(View.GONE);
                                    layout_applyending.setVisibility(View.GONE);
                                    sv_applyinfo.setVisibility(View.VISIBLE);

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
     * 拍照或者获取本地图片
     */
    private void modifyUserIcon() {
        Matisse.from(this)
                .choose(MimeType.ofAll())
                .countable(true)
                .maxSelectable(6)
                .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .gridExpectedSize(
                        getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE_FULL_PHOTO_FIRST);

    }

    /**
     * Uris and file paths from the latest picker result.
     */
    List<Uri> mSelected;
    List<String> mPaths;
    /**
     * Path of the file being uploaded; photoUpLoadForOkHttp reads it for the file extension, so it
     * must be set before each upload call.
     */
    private String filePath = "";

    /**
     * Handles two results: the photo picker, which uploads each chosen file, and the map screen,
     * which fills location text and coordinates.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_FULL_PHOTO_FIRST:
                if (resultCode == RESULT_OK) {
                    mSelected = Matisse.obtainResult(data);
                    mPaths = Matisse.obtainPathResult(data);
                    Log.d(TAG, "mSelected: " + mSelected);
                    Log.d(TAG, "mPaths: " + mPaths);
                    // Re-picking replaces the earlier set. The uploads are asynchronous, so
                    // imagePaths refills in response order, not selection order.
                    imagePaths.clear();
                    for (int i = 0; i < mPaths.size(); i++) {
                        // Paths equal to the literal "error" are skipped and never uploaded.
                        if (!mPaths.get(i).equals("error")) {
                            filePath = mPaths.get(i);
                            Log.d(TAG, "filePath: " + filePath);
                            // Every image loads into the same ImageView, so the last one in the
                            // loop is the one left showing.
                            Glide.with(this)
                                    .load(new File(filePath))
                                    .error(R.mipmap.app_icon)
                                    .into(iv_photo);
                            // A compressed copy is uploaded, but filePath still holds the original
                            // path, so the uploaded name takes the original file's extension.
                            photoUpLoadForOkHttp(CompressHelper.getDefault(getApplicationContext()).compressToFile(new File(filePath)));
                        }
                    }
                    // The break sits inside the RESULT_OK check. For any other result code,
                    // control continues into the case 99 block, which does nothing unless
                    // resultCode is 100.
                    break;
                }
            case 99:
                // Result code 100 carries the map screen's extras. The province and city prefixes
                // come from the city and province preferences.
                if (resultCode == 100) {
                    String city = PreferenceUtils.getString("city");
                    String province = PreferenceUtils.getString("province");
                    address = data.getStringExtra("address");
                    weizhi = data.getStringExtra("Address");
                    // Builds a full address from whatever the text lacks: text containing 省 is
                    // shown as is; text with only 市 gets the province prepended; text with neither
                    // gets province and city prepended.
                    if (address.contains("省")) {
                        tv_localarea.setText(address);
                    } else if (address.contains("市")) {
                        tv_localarea.setText(province + address);
                    } else {
                        tv_localarea.setText(province + city + address);
                    }
                    // Missing coordinate extras become 0.
                    lat = data.getDoubleExtra("latitude", 0);
                    lon = data.getDoubleExtra("longitude", 0);
                }
                break;
        }
    }

    /**
     * 使用okhttpUtils实现上传文件
     *
     * @param file
     */
    private void photoUpLoadForOkHttp(File file) {
        Log.i(TAG, "photoUpLoadForOkHttp.filePath=" + filePath);
        // Nothing is sent while filePath is empty.
        if (!TextUtils.isEmpty(filePath)) {
            String last = filePath.substring(filePath.lastIndexOf("."));
            OkHttpUtils.post()
                    .url("http://203.0.113.10:8080/IntegralShop/file/fileUpload")
                    .addFile("uploadFile", MyApplication.user.getUserphone() + last, file)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            Toast.makeText(MyBusinessActivity.this, "网络异常,头像更新失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String info = jsonObject.getString("info");
                                // Success is judged by the info text matching this exact literal,
                                // not by a status field; any other text is toasted and no path is
                                // recorded.
                                if (!TextUtils.isEmpty(info) && info.equals("操作成功")) {
                                    imgPath = jsonObject.getJSONObject("data").getString("imgPath");
                                    // Submission reads this list, so a photo only counts once its
                                    // upload has answered.
                                    imagePaths.add(imgPath);
                                    Log.i(TAG, "文件上传回应：imgPath=" + imgPath);
                                } else {
                                    Toast.makeText(MyBusinessActivity.this, info, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Stores the province and city ids sent with the application and replaces the placeholder
     * label with province plus city names, which satisfies the submit check. County and street are
     * ignored.
     */
    @Override
    public void onAddressSelected(Province province, City city, County county, Street street) {
        provinceId = province.id;
        cityId = city.id;
        tvAddress.setText(province.name + city.name);
        dialog.dismiss();
    }
}
