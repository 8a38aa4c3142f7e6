/*
 * Loads the signed-in user's store record from the server, fills the form with it, lets the user
 * change the two-level category, province and city, map location, phone and photos, and then posts
 * the whole record back. onCreate wires the views in initView and then fetches the record in
 * initPost. Category taps run getCategrayByPost or getSecondCategrayByPost, which rebuild fList or
 * sList and show PopWin. Picked photos go through Matisse, onActivityResult and compression to
 * photoUpLoadForOkHttp, which appends each server path to imageList. editBusinessInfo sends the
 * ids, coordinates, address and joined imageList held in the fields, so every step writes into
 * shared activity state.
 */
package com.teldaren.integralmall.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import chihane.jdaddressselector.AddressSelector;
import chihane.jdaddressselector.BottomDialog;
import chihane.jdaddressselector.OnAddressSelectedListener;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import com.nanchen.compresshelper.CompressHelper;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.adapter.FirstlevelAdapter;
import com.teldaren.integralmall.adapter.GridImageAdapter;
import com.teldaren.integralmall.adapter.SecondlevelAdapter;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.FirstLeveBean;
import com.teldaren.integralmall.entity.SecondLevelBean;
import com.teldaren.integralmall.jdaddress.SecondListAddressProvider;
import com.teldaren.integralmall.text.BaiduMapActivity;
import com.teldaren.integralmall.utils.GifSizeFilter;
import com.teldaren.integralmall.utils.PreferenceUtils;
import com.teldaren.integralmall.view.CustomPopWindow;
import com.teldaren.integralmall.view.MyGridView;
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
 * Implements OnClickListener for the address and category text views routed in onClick, and
 * OnAddressSelectedListener for the province and city dialog built in initView.
 */
public class StoreFrontActivity extends BaseActivity implements View.OnClickListener, OnAddressSelectedListener {
    private static final String TAG = "StoreFrontActivity";
    /**
     * Paths from the latest Matisse result; photoUpLoadForOkHttp compares its upload counter
     * against this list's size.
     */
    List<String> mPaths;
    /**
     * 页面头
     */
    private View headerView;
    private Button btn_save;
    private Button btn_integralgood;
    private ProgressWheel wheel_save;
    private ProgressWheel wheel_integralgood;
    /**
     * 门店图片
     */
    private ImageView iv_photo, iv_delete;
    /**
     * 图像
     */
    private File output;
    private Uri imageUri;
    /**
     * 裁剪成功
     */
    private static final int CUT_OK = 500;

    //选择图片请求码
    private static final int REQUEST_CODE_CHOOSE_FULL_PHOTO_FIRST = 400;
    private static final int REQUEST_CODE_CHOOSE_FULL_PHOTO_SECOND = 401;
    private static final int REQUEST_CODE_CHOOSE_FULL_PHOTO_THIRD = 402;
    private static final int REQUEST_CODE_CHOOSE_FULL_PHOTO_FOUR = 403;
    private static final int REQUEST_CODE_CHOOSE_FULL_PHOTO_FIVE = 404;
    private static final int REQUEST_CODE_CHOOSE_FULL_PHOTO_SIX = 405;


    /**
     * gridview显示图片
     */
    private GridImageAdapter gridAdapter;
    private MyGridView gv;
    /**
     * Server-side image paths shown by the grid and joined into the saved "cover" value; the click
     * handlers and maxSelectable keep it at no more than 6 entries.
     */
    private List<String> imageList = new ArrayList<>();

    /**
     * 照片路径
     */
    private String filePath;
    /**
     * Path of the most recently uploaded image; the delete icon resets it, but imageList and the
     * saved cover are left as they are.
     */
    private String imgPath = "";

    private static final int REQUEST_CODE_PICK_IMAGE_ONE = 300;
    private static final int CROP_PHOTO_ONE = 200;

    /**
     * Incremented once for each successful upload response and compared with mPaths.size() only
     * for logging.
     */
    int value = 0;
    private LinearLayout layout_StorePhoneTwo;
    private TextView tv_addStorePhone;

    private EditText et_verificationCode;
    private TextView tv_sendVerificationCode, et_storename, et_ownerphone, et_owner;
    private EditText et_storephoneone, etDiscount;
    private TextView tv_localarea;

    private List<FirstLeveBean> fList;
    private List<SecondLevelBean> sList;
    private TextView tvFirstlevel, tvAddress, tvSecondlevel;
    private CustomPopWindow PopWindow;

    private String address;
    /**
     * Set only from the map screen's result, so they stay 0.0 in the saved record unless a
     * location is picked in this session.
     */
    private double lon, lat;
    /**
     * Address text sent as "address" on save: first taken from the server record, then replaced by
     * the full text shown after a map pick.
     */
    private String weizhi;
    private BottomDialog dialog;
    private int provinceId;
    private int cityId;
    private int firstCategrayId;
    /**
     * Chooses what a subcategory response does: true auto-selects the first subcategory after a
     * first-level change, false opens the subcategory popup after a tap on tvSecondlevel.
     */
    private boolean isSubclass = true;
    /**
     * Stays 0 until initPost succeeds; it is both sent on save and passed to
     * IntegralGoodFrontActivity.
     */
    private int businessId = 0;//该店铺的id
    private int secondCategrayId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_front);
        // initView must run first because the response callbacks started by initPost write into
        // the views it looks up.
        initView();
        initPost();
        initHeaderView();
    }

    private void initPost() {
        // The uid is sent inside a hand-built JSON-like string with an unquoted key; a status of
        // "200" fills the form, and any other status shows info.
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/business/getMyBussinessInfo")//
                .addParams("jsonString", "{" + "uid:\"" + MyApplication.user.getUserId() + "\"" + "}")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d(TAG, "onError: " + e);
                toast("服务器繁忙");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e(TAG, "onResponse: " + response);

                try {
                    JSONObject object = new JSONObject(response);
                    // Defaults to "error" so a failed response that has no "info" key still shows
                    // a toast.
                    String info = "error";
                    if (object.has("info"))
                        info = object.getString("info");
                    String status = object.getString("status");
                    if (status.equals("200")) {
                        JSONObject data = object.getJSONObject("data");
                        // Keeping the stored ids means a save without any changes sends back the
                        // same store, category and region.
                        businessId = data.getInt("business_id");//获取该店铺的id
                        tvFirstlevel.setText(data.getString("type_name"));
                        tvSecondlevel.setText(data.getString("sub_type_name"));
                        firstCategrayId = data.getInt("type_id");
                        secondCategrayId = data.getInt("sub_type_id");
                        cityId = data.getInt("city_id");
                        provinceId = data.getInt("province_id");

                        tvAddress.setText(data.getString("province") + data.getString("city"));
                        et_storename.setText("" + data.getString("name"));
                        et_ownerphone.setText("" + data.getString("uph"));
                        et_owner.setText("" + data.getString("owner"));
                        // The tel field may hold two numbers joined by a comma; for "111,222" the
                        // first part is set and ",222" is appended, rebuilding "111,222" in the
                        // single field.
                        if (data.getString("tel").contains(",")) {
                            et_storephoneone.setText("" + data.getString("tel").split(",")[0]);
                            et_storephoneone.append("," + data.getString("tel").split(",")[1]);
                        } else {
                            et_storephoneone.setText("" + data.getString("tel"));
                        }
                        tv_localarea.setText("" + data.getString("address"));
                        weizhi = data.getString("address");
                        Log.d(TAG, "type_id: " + data.getInt("type_id"));
                        Log.d(TAG, "sub_type_id: " + data.getInt("sub_type_id"));
                        // Pictures are optional; each bp_url is appended after any paths already
                        // in imageList.
                        if (data.has("pictures")) {
                            JSONArray pictures = data.getJSONArray("pictures");
                            for (int i = 0; i < pictures.length(); i++) {
                                JSONObject object1 = pictures.getJSONObject(i);
                                object1.getString("bp_url");
                                imageList.add(object1.getString("bp_url"));
                            }
                        }

                        // The grid adapter is created only here, so it is null until this
                        // succeeds, and photoUpLoadForOkHttp checks for that before notifying.
                        gridAdapter = new GridImageAdapter(StoreFrontActivity.this, imageList);
                        gv.setAdapter(gridAdapter);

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
     * Fetches the first-level categories again on every tap on tvFirstlevel, replaces fList and
     * opens the popup under that view; a status other than "200" shows a busy toast.
     */
    private void getCategrayByPost() {
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/business/getBusTypes")//
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d(TAG, "onError: " + e);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    Log.i(TAG, "response=" + response);
                    if (status.equals("200")) {
                        JSONObject firstLevelobj = object.getJSONObject("data");
                        JSONArray firstLevellist = firstLevelobj.getJSONArray("list");
                        Log.d(TAG, "onResponse: " + firstLevellist.toString());
                        fList = new ArrayList<>();
                        for (int i = 0; i < firstLevellist.length(); i++) {

                            FirstLeveBean bean = new FirstLeveBean();
                            JSONObject object1 = firstLevellist.getJSONObject(i);
                            int ids = object1.getInt("id");
                            bean.setId(ids);
                            String icon = object1.getString("icon");
                            bean.setIcon(icon);
                            String name = object1.getString("name");
                            bean.setName(name);
                            fList.add(bean);
                        }
                        PopWin(tvFirstlevel, 1);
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
     * typeId is sent as a bare number inside jsonString; the response replaces sList and is then
     * handled according to isSubclass.
     */
    private void getSecondCategrayByPost(int typeid) {
        Log.e("TAG", "typeid:" + typeid);
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/business/getSubBusTypes")//
                .addParams("jsonString", "{" + "typeId:" + typeid + "}")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d(TAG, "onError: " + e);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    String info = "error";
                    if (object.has("info"))
                        info = object.getString("info");
                    String status = object.getString("status");
                    Log.i(TAG, "response=" + response);
                    if (status.equals("200")) {
                        JSONObject secondLevelobj = object.getJSONObject("data");
                        JSONArray firstLevellist = secondLevelobj.getJSONArray("list");
                        Log.d(TAG, "onResponse: " + firstLevellist.toString());
                        sList = new ArrayList<>();
                        for (int i = 0; i < firstLevellist.length(); i++) {
                            JSONObject object1 = firstLevellist.getJSONObject(i);
                            SecondLevelBean bean = new SecondLevelBean();
                            int ids = object1.getInt("id");
                            bean.setId(ids);
                            String name = object1.getString("name");
                            bean.setName(name);
                            sList.add(bean);
                        }
                        if (isSubclass) {
                            // Example: after a first-level change, an empty list sets
                            // secondCategrayId to 0 and clears the label; otherwise the first
                            // entry's id and name become the selection.
                            secondCategrayId = sList.isEmpty() ? 0 : sList.get(0).getId();
                            if (sList.isEmpty() || TextUtils.isEmpty(sList.get(0).getName()))
                                tvSecondlevel.setText("");
                            else {
                                tvSecondlevel.setText(sList.get(0).getName());
                            }
                        } else {
                            // Only reached from a tap on tvSecondlevel, which cleared isSubclass
                            // before the request.
                            PopWin(tvSecondlevel, 2);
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
     * 初始化视图
     */
    private void initView() {
        Window window = this.getWindow();
        // The decor view is the root passed to BaseActivity's find helper for the lookups below.
        View decorView = window.getDecorView();
        headerView = findViewById(R.id.headerview);
        wheel_save = new ProgressWheel(this);
        wheel_save = (ProgressWheel) findViewById(R.id.progress_wheel_save);
        // Both progress wheels start hidden and stay hidden as far as this activity goes.
        wheel_save.setVisibility(View.GONE);
        btn_save = (Button) find(decorView, R.id.btn_storefront_save);
        wheel_integralgood = new ProgressWheel(this);
        wheel_integralgood = (ProgressWheel) findViewById(R.id.progress_wheel_integralgoodfront);
        wheel_integralgood.setVisibility(View.GONE);
        btn_integralgood = (Button) find(decorView, R.id.btn_storefront_integralgoodfront);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editBusinessInfo();
            }
        });

        btn_integralgood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreFrontActivity.this, IntegralGoodFrontActivity.class);
                // If initPost has not returned yet, this passes 0.
                intent.putExtra("businessId", businessId);
                startActivity(intent);
            }
        });

        tvFirstlevel = (TextView) findViewById(R.id.tv_firstlevel);
        tvFirstlevel.setOnClickListener(this);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvAddress.setOnClickListener(this);
        tvSecondlevel = (TextView) findViewById(R.id.tv_secondlevel);
        tvSecondlevel.setOnClickListener(this);

        iv_photo = (ImageView) find(decorView, R.id.iv_storefront_storeimageone);
        iv_delete = (ImageView) find(decorView, R.id.iv_storefront_delete);

        iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enforces the six-photo cap before the picker opens; the picker itself also
                // limits the count to the remaining slots.
                if (imageList.size() >= 6) {
                    toast("最多选择6张哦");
                } else {
                    selectPhotoFromGallery(REQUEST_CODE_CHOOSE_FULL_PHOTO_FIRST);
                }
            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgPath = "";
                toast("删除成功");
                iv_photo.setImageResource(R.mipmap.mybusiness_addpicture);
            }
        });

        gv = (MyGridView) findViewById(R.id.gv_storeFront);

        // Any grid cell opens the picker while fewer than six photos exist; this uses the same
        // request code as the photo icon, which onActivityResult handles.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (imageList.size() >= 6) {
                    toast("最多选择6张哦");
                } else {
                    selectPhotoFromGallery(REQUEST_CODE_CHOOSE_FULL_PHOTO_FIRST);
                }
            }
        });

        gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> adapterView, View view, final int i, long l) {
                Log.e("TAG", "shu:" + i + "  changdu:" + imageList.size());
                // With six photos every position holds an image; with fewer, a position equal to
                // imageList.size() holds no path and does nothing, e.g. with 3 photos positions 0
                // to 2 prompt and position 3 does not.
                if (imageList.size() == 6) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StoreFrontActivity.this);
                    builder.setTitle("删除");
                    builder.setMessage("确定删除这张照片吗？");
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            imageList.remove(i);
                            gridAdapter.notifyDataSetChanged();
                        }
                    });
                    builder.show();
                } else {
                    if (i != imageList.size()) {
                        Log.e("TAG", "i:" + i + "  imageList.size():" + imageList.size());
                        AlertDialog.Builder builder = new AlertDialog.Builder(StoreFrontActivity.this);
                        builder.setTitle("删除");
                        builder.setMessage("确定删除这张照片吗？");
                        builder.setNegativeButton("取消", null);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                imageList.remove(i);
                                gridAdapter.notifyDataSetChanged();
                            }
                        });
                        builder.show();
                    }
                }
                // Returning true consumes the long press so the item click listener does not also
                // fire and open the picker.
                return true;
            }
        });

        et_storename = (TextView) findViewById(R.id.et_mybusiness_storename);
        et_owner = (TextView) findViewById(R.id.et_mybusiness_owner);
        et_ownerphone = (TextView) findViewById(R.id.et_mybusiness_ownerphone);
        et_storephoneone = (EditText) findViewById(R.id.et_mybusiness_storephoneone);
        etDiscount = (EditText) findViewById(R.id.et_discount);
        layout_StorePhoneTwo = (LinearLayout) findViewById(R.id.layout_mybusiness_storephonetwo);
        tv_addStorePhone = (TextView) findViewById(R.id.tv_mybusiness_addstorephone);
        tv_addStorePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals the second phone row and hides the link that added it, so it can be used
                // once.
                layout_StorePhoneTwo.setVisibility(View.VISIBLE);
                tv_addStorePhone.setVisibility(View.GONE);
            }
        });

        LinearLayout layout_area = (LinearLayout) findViewById(R.id.layout_mybusiness_localarea);
        tv_localarea = (TextView) findViewById(R.id.tv_mybusiness_area);
        layout_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 98 is handled in onActivityResult only when the map screen returns
                // result code 100.
                startActivityForResult(new Intent(StoreFrontActivity.this, BaiduMapActivity.class), 98);
            }
        });


        /**
         * 调用选择地址的对话框
         */
        AddressSelector selector = new AddressSelector(this);
        // The selector pulls its province and city data from SecondListAddressProvider, and both
        // the selector and the dialog report back to onAddressSelected.
        selector.setOnAddressSelectedListener(this);
        selector.setAddressProvider(new SecondListAddressProvider());
        dialog = new BottomDialog(this);
        dialog.setContentView(selector.getView());
        dialog.setOnAddressSelectedListener(this);

    }

    /**
     * Builds the category dropdown: type 1 lists fList, any other type lists sList. The popup is
     * as wide as the anchor view and is kept in PopWindow so the item handlers can dismiss it.
     */
    private void PopWin(TextView framelayout, int tpye) {


        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_list, null);
        if (tpye == 1) {
            Firstlevel(contentView);
        } else {
            Secondlevel(contentView);
        }
        PopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)//显示的布局
                .size(framelayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)//宽度与传入的view一致，高度包裹内容
                .create()
                .showAsDropDown(framelayout, 0, 0);//显示在传入view的下方
    }

    /**
     * Picking a first-level item sets isSubclass to true, so the subcategory request it starts
     * auto-selects the first subcategory instead of opening a second popup.
     */
    private void Firstlevel(View contentView) {
        ListView listviewProject = (ListView) contentView.findViewById(R.id.listview_project);
        FirstlevelAdapter adapter = new FirstlevelAdapter(this, 0, fList);
        listviewProject.setAdapter(adapter);
        listviewProject.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isSubclass = true;
                PopWindow.dissmiss();
                tvFirstlevel.setText(fList.get(position).getName());
                Log.e("TAG", "firstCategrayId:" + firstCategrayId);
                firstCategrayId = fList.get(position).getId();
                getSecondCategrayByPost(firstCategrayId);
            }
        });
    }

    /**
     * Picking a subcategory only updates the label and secondCategrayId; nothing is sent until
     * save.
     */
    private void Secondlevel(View contentView) {
        ListView listviewProject = (ListView) contentView.findViewById(R.id.listview_project);
        SecondlevelAdapter adapter = new SecondlevelAdapter(this, 0, sList);
        listviewProject.setAdapter(adapter);
        listviewProject.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopWindow.dissmiss();
                tvSecondlevel.setText(sList.get(position).getName());
                secondCategrayId = sList.get(position).getId();
            }
        });
    }

    private void editBusinessInfo() {
        String tel = et_storephoneone.getText().toString();
        // The address label still showing the placeholder "请选择" means no province and city have
        // been picked or loaded, so saving is blocked.
        if (tvAddress.getText().toString().equals("请选择")) {
            toast("请选择省市");
        } else if (TextUtils.isEmpty(tel)) {
            toast("门店联系电话不能为空");
        } else {
            String images = "";//门店图片
            // Joins paths with commas and no trailing separator, e.g. ["a","b","c"] gives "a,b,c";
            // an empty list gives "".
            for (int i = 0; i < imageList.size(); i++) {
                if (i == imageList.size() - 1) {
                    images += imageList.get(i);
                } else {
                    images += imageList.get(i) + ",";
                }
            }
            JSONObject object = new JSONObject();
            try {
                object.put("uid", MyApplication.user.getUserId());
                object.put("address", weizhi);
                object.put("tel", tel);
                object.put("lon", lon);
                object.put("lat", lat);
                object.put("provinceId", provinceId);
                object.put("cityId", cityId);
                object.put("cover", images);
                // Status is always sent as 1, and the record is updated through businessId from
                // initPost.
                object.put("status", 1);
                object.put("typeId", firstCategrayId);
                object.put("subTypeId", secondCategrayId);
                object.put("businessId", businessId);//商家id
                Log.e("TAG", "onResponse:    aaaaa");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("TTT", "onResponse:" +  object.toString());
            // The whole record travels as one jsonString form parameter, matching the other
            // requests.
            OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/business/addOrUpBusiness")//
                    .addParams("jsonString", object.toString())
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.d(TAG, "onError: " + e);
                }

                @Override
                public void onResponse(String response, int id) {
                    Log.e(TAG, "onResponse: " + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        String info = "error";
                        if (object.has("info"))
                            info = object.getString("info");
                        String status = object.getString("status");
                        Log.i(TAG, "response=" + response);
                        if (status.equals("200")) {
                            // The screen closes only when the server returns status "200"; any
                            // other status shows info, and network errors are only logged.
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_address:
                // Tapping the address shows the province and city bottom dialog built in initView.
                dialog.show();
                break;
            case R.id.tv_firstlevel:
                // The first-level list is fetched on every tap, and the popup opens when the
                // response arrives.
                getCategrayByPost();
                break;
            case R.id.tv_secondlevel:
                // Clearing the flag makes the response open the popup; the request uses the
                // currently selected first-level id.
                isSubclass = false;
                getSecondCategrayByPost(firstCategrayId);
                break;
        }
    }

    @Override
    public void onAddressSelected(Province province, City city, County county, Street street) {
        // Only the province and city are kept; county and street are ignored, and the dialog is
        // closed once they are stored.
        provinceId = province.id;
        cityId = city.id;
        tvAddress.setText(province.name + city.name);
        dialog.dismiss();
    }

    /**
     * 页面头视图
     */
    private void initHeaderView() {
        // The back icon on the left simply finishes the screen without saving.
        setHeaderTitle(headerView, "店面维护", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * 用Matisse从相册选择图片
     *
     * @param requestCode 请求码
     */
    private void selectPhotoFromGallery(int requestCode) {
        // Allows only the remaining slots, e.g. with 4 photos already present at most 2 can be
        // picked; the request code comes back in onActivityResult.
        Matisse.from(StoreFrontActivity.this)
                .choose(MimeType.ofAll())
                .countable(true)
                .maxSelectable(6 - imageList.size())
                .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))//图片大小过滤
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))//列表中显示的图像大小。
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)//屏幕方向
                .thumbnailScale(0.85f)//图片缩放
                .imageEngine(new GlideEngine())//加载图片引擎
                .forResult(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 98:
                if (resultCode == 100) {
                    // Stored province and city are read from preferences to complete a partial map
                    // address before it is shown.
                    String city = PreferenceUtils.getString("city");
                    String province = PreferenceUtils.getString("province");
                    address = data.getStringExtra("address");
                    weizhi = data.getStringExtra("Address");
                    // An address that already contains a province marker is shown as is, one with
                    // a city marker gets the saved province prefixed, and any other gets province
                    // plus city, e.g. "A省" + "B市" + "X路1号".
                    if (address.contains("省"))
                        tv_localarea.setText(address);
                    else if (address.contains("市"))
                        tv_localarea.setText(province + address);
                    else
                        tv_localarea.setText(province + city + address);
                    // Missing coordinate extras default to 0.
                    lon = data.getDoubleExtra("longitude", 0);
                    lat = data.getDoubleExtra("latitude", 0);
                    Log.e("TAG", "latitude:" + lat + "    lon:" + lon);
                    // Overwrites the "Address" extra read above, so the saved address is the full
                    // text shown on screen.
                    weizhi = tv_localarea.getText().toString();
                }
                break;
            case REQUEST_CODE_CHOOSE_FULL_PHOTO_FIRST:
                if (resultCode== RESULT_OK){
                    // Each selected file is compressed and uploaded separately; filePath is set
                    // first because photoUpLoadForOkHttp reads the extension from it before its
                    // request is queued.
                    mPaths = Matisse.obtainPathResult(data);
                    for (int i = 0; i < mPaths.size(); i++) {
                        filePath = mPaths.get(i);
                        File file = CompressHelper.getDefault(getApplicationContext()).compressToFile(new File(mPaths.get(i)));
                        photoUpLoadForOkHttp(file);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * @description OKHttp图片上传
     */
    private void photoUpLoadForOkHttp(File file) {
        Log.i(TAG, "photoUpLoadForOkHttp");
        Log.i(TAG, "photoUpLoadForOkHttp.filePath=" + filePath);
        // Keeps the original extension including the dot, e.g. ".jpg" from "/a/b.jpg".
        String last = filePath.substring(filePath.lastIndexOf("."));
        Log.i(TAG, "文件上传");
        // The logged name and the uploaded name are computed separately, so the two random numbers
        // usually differ.
        Log.e("", "MyApplication.user.getUserphone()+last:" + (int) ((Math.random() * 9 + 1) * 10000) + last);
        // The file name is a random number from 10000 to 99999 plus the extension, e.g. 0.5 gives
        // (0.5 * 9 + 1) * 10000 = 55000, so "55000.jpg".
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/file/fileUpload")//
                .addFile("uploadFile", (int) ((Math.random() * 9 + 1) * 10000) + last, file)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        Toast.makeText(StoreFrontActivity.this, "图像上传失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "文件上传回应：" + response);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            final String info = jsonObject.getString("info");
                            // Success is recognised only by the exact info text "操作成功"; any other
                            // info is shown as a toast and nothing is added.
                            if (!TextUtils.isEmpty(info) && info.equals("操作成功")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                imgPath = data.getString("imgPath");
                                imageList.add(imgPath);
                                // The null check covers uploads finishing before initPost has
                                // created the adapter; the path is still added to imageList.
                                if (gridAdapter != null)
                                    gridAdapter.notifyDataSetChanged();
                                Log.e(TAG, "文件上传回应：imgPath=" + imgPath);
                                value++;
                                if (value == mPaths.size()) {
                                    Log.e("RA", "value:" + value);
                                }
                            } else {
                                Toast.makeText(StoreFrontActivity.this, info, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
