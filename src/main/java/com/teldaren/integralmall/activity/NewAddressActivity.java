/*
 * Collects a delivery address (consignee name, phone, region and detail text) and posts it to the
 * shop server as one form field named jsonString. When the launching Intent carries an Address
 * under "bean", the form is prefilled and that record's region ids and aid are reused in the
 * request. The region comes from a bottom dialog whose callback fills provinceId, cityId and the
 * region button label. The contact link opens the system contact picker, and onActivityResult
 * fills the name and phone. Network calls run on plain background threads and report back through
 * the handler, which finishes the screen on success.
 */
package com.teldaren.integralmall.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.teldaren.integralmall.entity.Address;
import com.teldaren.integralmall.jdaddress.SecondListAddressProvider;
import com.teldaren.integralmall.utils.HttpRequestUtil;
import com.teldaren.integralmall.utils.NetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as the text watcher for the three input fields and as the region
 * selection listener, so every UI callback lands on this one object.
 */
public class NewAddressActivity extends BaseActivity implements View.OnClickListener, TextWatcher, OnAddressSelectedListener {
    private View headerView;
    private static final String TAG = "NewAddressActivity";
    private JSONObject mJsonObj;
    /**
     * Message codes posted from worker threads to the handler: 200 closes the screen, 101 shows a
     * network toast, and 100 is received with no action.
     */
    private static final int SENDVERIFICATION_SUCCESS = 200;//发送验证码成功
    private static final int SENDVERIFICATION_FAILED = 100;//发送验证码失败
    private static final int WEBCONNECTION_FAILED = 101;//服务器端错误
    /**
     * Address passed in by the caller under the "bean" extra. When it is null, setNewAddress sends
     * a new-address body; otherwise it also sends aid.
     */
    private  Address abean;

    MyApplication app;
    TextView tv_contact;
    EditText et_consignee ;
    EditText et_detail;
    EditText et_phone;
    Button btn_local;
    Button btn_save;
    /**
     * Region ids are kept as strings and inserted unquoted into the request body. They change only
     * through a prefilled bean or onAddressSelected.
     */
    private String provinceId="";
    private String cityId="";
    private String countyId="";
    /**
     * Id of the address being edited, copied from abean; only the request built when abean is
     * non-null includes it.
     */
    private String aid="";
    /**
     * Built once in initView and shown again for each tap on the region button, so the selector
     * keeps its view between openings.
     */
    private BottomDialog dialog;

    /**
     * Put into the result Intent under "address" by the right-hand header action in
     * initHeaderView.
     */
    private Address address;//传递给上个页面的bean

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);
        initView();
        initHeaderView();
        initListener();
    }

    /**
     * Set by getAllAddress from whether addressList is empty; it stays unchanged when the response
     * has no addressList key.
     */
    private boolean isNoAddress;//收货地址列表是否为空
    /**
     * Created while the activity is constructed on the main thread, so messages sent from worker
     * threads are handled on the UI thread, where finish and Toast may be called.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SENDVERIFICATION_SUCCESS:
                    Log.i(TAG, "获取成功！");
                    finish();
                  break;
                case WEBCONNECTION_FAILED:
                    Toast.makeText(NewAddressActivity.this, "网络异常，请连接网络后继续使用", Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "ServerError");
                    break;
                case SENDVERIFICATION_FAILED:
                    break;
                // 301 and 302 come only from getAllAddress: list fetched with status "200", or any
                // other status.
                case 301:
                    Log.i("NewAddress", "获取所有地址列表");
                    break;
                case 302:
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 初始化视图
     */
    private int idflag = 1;
    /**
     * Chooses the header in initHeaderView. It starts false, which gives the title plus back
     * arrow; true gives the "删除" title and a right action that returns a result.
     */
    private boolean  flag=false;

    /**
     * Watchers are registered before the bean prefill, so each setText below fires onTextChanged,
     * and a complete prefilled record enables the save button at once.
     */
    private void initView() {
        app = new MyApplication();
        headerView = findViewById(R.id.headerview);
        tv_contact = (TextView) findViewById(R.id.tv_new_address_contact);
        et_consignee = (EditText) findViewById(R.id.et_new_address_consignee);
        et_detail = (EditText) findViewById(R.id.et_new_address_detail);
        et_phone = (EditText) findViewById(R.id.et_new_address_phone);
        btn_local = (Button) findViewById(R.id.btn_new_address_local_area);
        btn_save = (Button) findViewById(R.id.btn_new_address_save);
        btn_save.setEnabled(false);
        btn_save.setBackgroundResource(R.drawable.layout_create_address_no_press);
        et_phone.addTextChangedListener(this);
        et_detail.addTextChangedListener(this);
        et_consignee.addTextChangedListener(this);
        // Copying the bean's ids means that saving without reopening the region dialog resends the
        // same province, city and aid.
        abean = (Address) getIntent().getSerializableExtra("bean");//上个页面传来的bean
        if (abean != null){
            et_phone.setText(abean.getPhone());
            et_consignee.setText(abean.getReceiveName());
            btn_local.setText(abean.getProvince_name()+abean.getCity_name());
            et_detail.setText(abean.getDetail_address());
            cityId=abean.getCity_id();
            countyId=abean.getArea_id();
            provinceId=abean.getProvince_id();
            aid=abean.getAid();
        }
        // The selector loads its levels from SecondListAddressProvider and reports the pick to
        // onAddressSelected. Its view is placed in the bottom dialog, which gets the same
        // listener.
        AddressSelector selector = new AddressSelector(this);
        selector.setOnAddressSelectedListener(this);
        selector.setAddressProvider(new SecondListAddressProvider());

        dialog = new BottomDialog(this);
        dialog.setContentView(selector.getView());
        dialog.setOnAddressSelectedListener(this);
    }

    /**
     * 初始化headerview
     */
    private void initHeaderView() {
        if (!flag) {
            setHeaderTitle(headerView, "新建收货地址", ActionBarConstant.Position.CENTER);
            setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            setHeaderTitle(headerView, "删除", ActionBarConstant.Position.CENTER);
            // Returns RESULT_OK with the address field as the "address" extra, then closes.
            setHeaderTitle(headerView, R.color.gray_333, "", ActionBarConstant.Position.RIGHT,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.putExtra("address",address);
                    setResult(RESULT_OK,i);
                    finish();
                }
            });
        }
    }

    /**
     * 监听
     */
    private void initListener() {
        tv_contact.setOnClickListener(this);
        et_consignee.setOnClickListener(this);
        et_detail.setOnClickListener(this);
        et_phone.setOnClickListener(this);
        btn_local.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 开启线程，获取所有收货地址列表
     */
    public void initPost() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAllAddress();
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_new_address_contact://联系人名称
                getContacts();
                break;
            case R.id.btn_new_address_local_area://所在地区选择
                // Hides the soft keyboard before the region dialog opens, so the dialog is not
                // covered by it.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                dialog.show();
                break;
            case R.id.btn_new_address_save://确定保存
                // Only the region label is checked here. The other three fields were already
                // checked by onTextChanged before it enabled this button.
                if (TextUtils.isEmpty(btn_local.getText().toString())){
                    toast("请选择所在地区");
                }else {
                    saveAddress();
                }

                break;
        }
    }

    /**
     * 打开手机通讯录选择联系人，选中后在onActivityResult中设置名字和电话号码
     */
    private void getContacts() {
        //获取手机联系人方法
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            String contact = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }
        // Request code 100 is the one onActivityResult matches to read the chosen contact.
        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 100);
    }


    /**
     * 开启线程，提交修改地址信息
     */
    private void saveAddress() {
        Log.i(TAG, "saveAddress");
        // The request runs off the UI thread; the outcome arrives later as a handler message code.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setNewAddress();
            }
        }).start();
    }

    /**
     * 提交修改地址数据
     */
    private void setNewAddress() {
        // Builds a loose JSON-style string. Name, phone and detail go through JSONObject.quote, so
        // quotes and backslashes in user text are escaped. The uid is wrapped in single quotes,
        // and the region ids are inserted bare.
        try {
            String urlpath = "http://203.0.113.10:8080/IntegralShop/shop/addReceiveAddress";
            URL url = new URL(urlpath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            String json;
            // With no abean the body ends at postcode; with one, the aid field is appended so the
            // server gets the existing address id.
            if (abean==null){
                json = "{" +
                        "uid:" +"'"+ MyApplication.user.getUserId()+"'" +",name:"+JSONObject.quote(et_consignee.getText().toString())+","
                        + "uph:"  +JSONObject.quote(et_phone.getText().toString())+","
                        + "detailAddress:" +JSONObject.quote(et_detail.getText().toString())+ ","
                        + "provinceId:"  + provinceId+","
                        + "cityId:" + cityId +","
                        + "postcode:" + "000000"+
                        "" +
                        "}";
            }else {
                json = "{" +
                        "uid:" +"'"+ MyApplication.user.getUserId()+"'" +",name:"+JSONObject.quote(et_consignee.getText().toString())+","
                        + "uph:"  +JSONObject.quote(et_phone.getText().toString())+","
                        + "detailAddress:" +JSONObject.quote(et_detail.getText().toString())+ ","
                        + "provinceId:"  + provinceId+","
                        + "cityId:" + cityId +","
                        + "postcode:" + "000000"+","
                        + "aid :"+aid+""+
                        "}";
            }
            // The whole string is URL-encoded as a single form value, so for example {uid:'7'
            // becomes %7Buid%3A%277%27.
            String params = "jsonString=" + URLEncoder.encode(json, "utf-8");

            Log.i(TAG,"params="+params);
            os.write(params.getBytes("utf-8"));
            os.flush();
            // getInputStream completes the request. For HTTP error statuses it throws IOException,
            // which lands in the catch below, so no handler message is sent.
            InputStream is = conn.getInputStream();
            String result = HttpRequestUtil.streamToStr(is);
            Log.i(TAG, "conn=" + conn.getResponseCode());
            Log.i(TAG, "result=" + result);
            // Success needs HTTP 200, an available network and a "status" value equal to the
            // string "200". A body without "status" makes getString throw JSONException.
            if (conn.getResponseCode() == 200 && NetUtil.isNetworkAvailable(this)) {
                JSONObject object = new JSONObject(result);
                String status = object.getString("status");
                if (status.equals("200")) {
                    handler.sendEmptyMessage(SENDVERIFICATION_SUCCESS);
                }
                else {
                    handler.sendEmptyMessage(SENDVERIFICATION_FAILED);
                }
            } else {
                handler.sendEmptyMessage(WEBCONNECTION_FAILED);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 提交获取收货地址列表
     */
    private void getAllAddress() {
        // The body requests page 1 with 15 rows for the current user. Unlike setNewAddress, it is
        // written without URL encoding.
        try {
            String urlpath = "http://203.0.113.10:8080/IntegralShop/shop/getReceiveAddress";
            URL url = new URL(urlpath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            String params = "jsonString="
                    + "{" + ","
                    + "uid:" +"'"+ MyApplication.user.getUserId()+"'" + ","
                    + "page:" + 1 + ","
                    + "rows:" + 15
                    + "}";
            Log.i("NewAddress","params="+params);
            os.write(params.getBytes("utf-8"));
            os.flush();
            InputStream is = conn.getInputStream();
            String result = HttpRequestUtil.streamToStr(is);
            Log.i("NewAddress", "conn=" + conn.getResponseCode());
            Log.i("NewAddress", "result=" + result);
            if (conn.getResponseCode() == 200 && NetUtil.isNetworkAvailable(this)) {
                JSONObject object = new JSONObject(result);
                String status = object.getString("status");
                if (status.equals("200")) {
                    Log.i("NewAddress","object="+object);
                    JSONObject data = object.getJSONObject("data");
                    Log.i("NewAddress","data="+data);
                    // isNoAddress is updated only when data has addressList, but 301 is sent in
                    // both cases.
                    if (data.has("addressList")){
                        JSONArray addressList = data.getJSONArray("addressList");
                        Log.i("NewAddress","addressList.length()="+addressList.length());
                        if (addressList.length() == 0) {
                            isNoAddress = true;
                        } else {
                            isNoAddress = false;
                        }
                    }

                    handler.sendEmptyMessage(301);
                } else {
                    handler.sendEmptyMessage(302);
                }
            } else {
                handler.sendEmptyMessage(WEBCONNECTION_FAILED);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only results from the picker started in getContacts (code 100) that came back
        // with data.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            ContentResolver resolver = getContentResolver();
            Uri contactData = data.getData();
            @SuppressWarnings("deprecation")
            Cursor cursor = this.getContentResolver().query(contactData, null, null, null, null);
            cursor.moveToFirst();
            // Reads the display name and _ID from the picked contact row. That _ID is then used as
            // CONTACT_ID to query the contact's phone rows.
            String username = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            Cursor phone = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

            // Each phone row overwrites both fields, so the last number returned wins. A contact
            // with no numbers leaves the fields as they were.
            while (phone.moveToNext()) {
                String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                et_consignee.setText(username);
                et_phone.setText(usernumber);
            }
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * All three fields share this callback. s is only the field being edited; the other two are
     * read directly. Example: phone "13800000000" (11 chars), detail "Room 501" (8 > 4) and name
     * "A" enable the button, while a 10-digit phone disables it.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.i(TAG, "onTextChanged.s=" + s);
        if (s.length() > 0 && et_phone.getText().toString().length() == 11
                && et_detail.getText().toString().length() > 4 && et_consignee.getText().toString().length()>0) {
            btn_save.setEnabled(true);
            btn_save.setClickable(true);
            btn_save.setBackgroundResource(R.drawable.pillow_btn_bg_shape);
        } else {
            btn_save.setEnabled(false);
            btn_save.setClickable(false);
            btn_save.setBackgroundResource(R.drawable.layout_create_address_no_press);
        }
    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onAddressSelected(Province province, City city, County county, Street street) {
        // Stores the province and city ids as strings for setNewAddress. The button label joins
        // the two names, so names X and Y show "XY". The dialog is then dismissed.
        provinceId=province.id+"";
        cityId=city.id+"";
        String address = (province == null ? "" : province.name)
                + (city == null ? "" : city.name)
                + (county == null ? "" : county.name);
        btn_local.setText(province.name+city.name);
        dialog.dismiss();
    }



}
