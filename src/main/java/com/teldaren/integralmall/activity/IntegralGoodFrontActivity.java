/*
 * Maintains one business's goods list. It loads the goods for the businessId from the launching
 * Intent, shows them in a list, and lets a long press delete or edit an item while the header
 * button adds a new one. Adding and editing share one dialog layout. Tapping its picture runs a
 * gallery pick, a square crop, a PNG save to external storage and an upload, and the upload
 * response stores the server image path in the shared imgPath field that the dialog's submit
 * button checks and sends. The goods list is shared by reference with the adapter, so it is
 * changed in place and followed by notifyDataSetChanged.
 */
package com.teldaren.integralmall.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.adapter.IntegralGoodFrontAdapter;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.FoodPackage;
import com.teldaren.integralmall.utils.ImageUtil;
import com.teldaren.integralmall.view.MyListView;
import com.teldaren.integralmall.widget.ActionSheetDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品维护界面
 */
public class IntegralGoodFrontActivity extends BaseActivity {
    /**
     * Built over the same goods instance, so clearing or adding to goods changes what the list
     * shows once notifyDataSetChanged is called.
     */
    IntegralGoodFrontAdapter goodFrontAdapter;
    /**
     * Rows from the last successful load; positions reported by the ListView are used directly as
     * indexes into this list by the edit and delete paths.
     */
    List<FoodPackage> goods;
    MyListView listView;
    /**
     * Empty-state text, made visible only when the server returns an empty list and hidden again
     * once rows arrive.
     */
    private TextView tv_seemore;
    private View headerView;

    /**
     * The add or edit dialog most recently opened; each open replaces it, and the submit button
     * dismisses whatever is stored here.
     */
    private AlertDialog dialog;
    /**
     * Request code passed to requestPermissions when storage access is asked for in
     * requestStorage.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100; //安全监测码
    private static final String TAG = "IntegralGoodFrontActiv";
    /**
     * Request code for the gallery pick; its result starts the crop step.
     */
    private static final int REQUEST_CODE_PICK_IMAGE_ONE = 300; //从相册中选择图片代码
    /**
     * Only logged when it comes back in onActivityResult.
     */
    private static final int CROP_PHOTO_ONE = 200;//剪切图片代码
    /**
     * Request code the crop intent is started with; its result carries the cropped bitmap.
     */
    private static final int CUT_OK = 500; //裁剪成功
    /**
     * Server-side image path for the dialog being filled. It is reset when a dialog opens, taken
     * from the item's url when editing, and replaced by the upload response; submit requires at
     * least 5 characters.
     */
    private String imgPath = "";
    /**
     * Local path of the latest saved crop, read by photoUpLoadForOkHttp to build the upload.
     */
    private String filePath = "";
    private Uri imageUri;
    private File output;
    /**
     * Sent with the list query and with new goods; it is 0 when the Intent lacks the extra.
     */
    private int businessId;
    /**
     * Picture view of the dialog currently open; the crop result is drawn into whichever dialog
     * assigned it last.
     */
    private ImageView ivPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_good_front);
        // initView must run first because initIntent starts initPost, whose callback uses goods,
        // tv_seemore and the adapter created there.
        initView();
        initHeaderView();
        initIntent();
    }

    /**
     * Reads businessId, defaulting to 0, and loads the list only when an Intent is present.
     */
    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            businessId = intent.getIntExtra("businessId", 0);
            initPost();
        }
    }

    /**
     * Requests the first page of at most 10 goods, with no later pages fetched. For businessId 7
     * the form parameter is {businessId:'7',page:1,rows:10}, and the callback rebuilds goods from
     * data.list.
     */
    public  void  initPost(){
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/business/getBusinessShops")
                .addParams("jsonString", "{businessId:'"+businessId+"',page:1,rows:10}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError: +e" + e);
                        toast("服务器繁忙");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.d(TAG, "onResponse: +response" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // Any status other than "200" leaves the current rows untouched and
                            // shows a busy message.
                            if (status.equals("200")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // A data object without list changes neither the rows nor the
                                // empty-state text.
                                if (data.has("list")){
                                    JSONArray shops = data.getJSONArray("list");
                                    Log.d(TAG, "shops.length(): "+shops.length());
                                    // An empty array clears the rows and shows the empty-state
                                    // text.
                                    if (shops.length()==0){
                                        goods.clear();
                                        tv_seemore.setVisibility(View.VISIBLE);
                                    }else {
                                        tv_seemore.setVisibility(View.GONE);
                                        goods.clear();
                                        // Each field is copied only when its key is present, so
                                        // missing keys keep the FoodPackage defaults; a
                                        // JSONException on any row ends the loop in the catch
                                        // below.
                                        for (int i = 0; i < shops.length(); i++) {
                                            FoodPackage foodPackage = new FoodPackage();
                                            if (shops.getJSONObject(i).has("bs_id")) {
                                                foodPackage.setBs_id(shops.getJSONObject(i).getInt("bs_id"));
                                            }
                                            if (shops.getJSONObject(i).has("name")) {
                                                foodPackage.setName(shops.getJSONObject(i).getString("name"));
                                            }
                                            if (shops.getJSONObject(i).has("price")) {
                                                foodPackage.setPrice(shops.getJSONObject(i).getDouble("price"));
                                            }
                                            if (shops.getJSONObject(i).has("remark")) {
                                                foodPackage.setRemark(shops.getJSONObject(i).getString("remark"));
                                            }
                                            if (shops.getJSONObject(i).has("url")) {
                                                foodPackage.setUrl(shops.getJSONObject(i).getString("url"));
                                            }
                                            Log.d(TAG, "foodPackage: " + foodPackage.toString());
                                            goods.add(foodPackage);
                                        }
                                        // Refreshes once after every row has been added, not per
                                        // row.
                                        goodFrontAdapter.notifyDataSetChanged();
                                    }
                                }

                            } else {
                                toast("服务器繁忙");
                            }
                        } catch (JSONException e) {
                            // Malformed responses are only printed; the user sees no message.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView() {
        View view = getWindow().getDecorView();
        headerView = findViewById(R.id.headerview);
        // Zeroed here before initIntent reads the real value from the Intent.
        businessId = 0;
        tv_seemore = (TextView) find(view, R.id.tv_integralgoodfront_empty);
        listView = (MyListView) find(view, R.id.lsv_integralgoodfront);
        goods = new ArrayList<>();
        goodFrontAdapter = new IntegralGoodFrontAdapter(this, goods, listView);
        listView.setAdapter(goodFrontAdapter);
        // The long press captures the position and offers delete as the negative button and edit
        // as the positive one; returning true consumes the press, so no item click follows.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int postition, long l) {
                Log.d(TAG, "postition: "+postition);
                final AlertDialog.Builder builder = new AlertDialog.Builder(IntegralGoodFrontActivity.this);
                builder.setTitle("你想进行那项操作呢？");
                builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteCollection(postition);
                    }
                });
                builder.setPositiveButton("编辑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        editGood(postition);
                    }
                });
                builder.show();
                return true;
            }
        });
    }

    /**
     * Opens the shared dialog prefilled from goods at position and submits it as an update keyed
     * by that item's bs_id.
     */
    private void editGood(final int position) {
        toast(""+goods.get(position).getName());
        AlertDialog.Builder builder = new AlertDialog.Builder(IntegralGoodFrontActivity.this);
        dialog = new AlertDialog.Builder(IntegralGoodFrontActivity.this).create();
        //      填入商品信息
        View v = LayoutInflater.from(IntegralGoodFrontActivity.this).inflate(R.layout.item_dialog_integralgoodfront, null);
        dialog.setView(v);
        // Cleared so a path from an earlier dialog cannot satisfy the picture check when this item
        // has none.
        imgPath = "";
        ivPhoto = v.findViewById(R.id.iv_storefront_storeimageone);
        final EditText etName = v.findViewById(R.id.et_mybusiness_goodName);
        final EditText etPrice = v.findViewById(R.id.et_mybusiness_price);
        final EditText etRemark = v.findViewById(R.id.et_goodfront_remark);
        Button btnSubmit = v.findViewById(R.id.btn_integralGoodFront_submit);
        // A picture tap starts the pick, crop and upload chain, which later writes imgPath and
        // draws into ivPhoto.
        ivPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                modifyUserIcon();
            }
        });
        if (goods.get(position).getName() != null) {
            etName.setText(goods.get(position).getName() + "");
        }
        // Only a positive price is prefilled, so a price of 0 leaves the field blank and submit
        // rejects it until one is typed.
        if (goods.get(position).getPrice() > 0) {
            etPrice.setText(goods.get(position).getPrice() + "");
        }
        if (goods.get(position).getRemark() != null) {
            etRemark.setText(goods.get(position).getRemark() + "");
        }
        // A url longer than 5 characters counts as an existing picture; keeping it in imgPath lets
        // the user resubmit without uploading a new one. It is loaded by prefixing the server base
        // to the stored relative path.
        if (goods.get(position).getUrl() != null && goods.get(position).getUrl().length() > 5) {
            imgPath = goods.get(position).getUrl();
            etRemark.setText(goods.get(position).getRemark() + "");
            Glide.with(IntegralGoodFrontActivity.this).load("http://203.0.113.10:8080/IntegralShop"+goods.get(position).getUrl())
                    .error(R.mipmap.mybusiness_addpicture)
                    .placeholder(R.mipmap.mybusiness_addpicture).into(ivPhoto);
        }
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toast("创建新商品");
                // Checks name, price, remark and picture in that order; the first empty one shows
                // a message and the dialog stays open.
                if (!TextUtils.isEmpty(etName.getText())) {
                    if (!TextUtils.isEmpty(etPrice.getText())) {
                        if (!TextUtils.isEmpty(etRemark.getText())) {
                            if (imgPath != null && imgPath.length() >= 5) {
                                Log.d(TAG, "onClick: 开始创建商品");
                                // The bsId overload tells the server which existing row to change;
                                // price is sent as the raw typed text.
                                addGoodPost(goods.get(position).getBs_id(),etName.getText().toString(),etRemark.getText().toString(),
                                        etPrice.getText().toString(),imgPath);
                                // Dismissed as soon as the request is queued, before the server
                                // answers; success is reported later by the callback.
                                dialog.dismiss();
                            } else {
                                toast("商品图像为空！！1");
                            }
                        } else {
                            toast("商品描述不能为空");
                        }
                    } else {
                        toast("商品价格不能为空");
                    }
                } else {
                    toast("商品名称不能为空");
                }

            }
        });
        dialog.show();
    }

    /**
     * Opens the same dialog empty and submits it as a new good under businessId.
     */
    private void addGood() {
        if (imgPath != null) {
            imgPath = "";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(IntegralGoodFrontActivity.this);
        dialog = new AlertDialog.Builder(IntegralGoodFrontActivity.this).create();
        View v = LayoutInflater.from(IntegralGoodFrontActivity.this).inflate(R.layout.item_dialog_integralgoodfront, null);
        dialog.setView(v);
        // Reset again after the view is built so only an upload done from this dialog can fill
        // imgPath.
        imgPath = "";
        ivPhoto = v.findViewById(R.id.iv_storefront_storeimageone);
        final EditText etName = v.findViewById(R.id.et_mybusiness_goodName);
        final EditText etPrice = v.findViewById(R.id.et_mybusiness_price);
        final EditText etRemark = v.findViewById(R.id.et_goodfront_remark);
        Button btnSubmit = v.findViewById(R.id.btn_integralGoodFront_submit);
        ivPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                modifyUserIcon();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toast("创建新商品");
                if (!TextUtils.isEmpty(etName.getText())) {
                    if (!TextUtils.isEmpty(etPrice.getText())) {
                        if (!TextUtils.isEmpty(etRemark.getText())) {
                            if (imgPath != null && imgPath.length() >= 5) {
                                Log.d(TAG, "onClick: 开始创建商品");
                                // The four-argument overload sends businessId rather than bsId, so
                                // the server treats it as a new row.
                                addGoodPost(etName.getText().toString(),
                                        etRemark.getText().toString(), etPrice.getText().toString(), imgPath);
                                dialog.dismiss();
                            } else {
                                toast("商品图像为空！！1");
                            }
                        } else {
                            toast("商品描述不能为空");
                        }
                    } else {
                        toast("商品价格不能为空");
                    }
                } else {
                    toast("商品名称不能为空");
                }

            }
        });
        dialog.show();
    }
    /**
     * Sends a new good to the add-or-update endpoint. JSONObject.quote wraps each value in quotes
     * and escapes characters such as quotes and backslashes. For businessId 7, name Tea, remark
     * Hot, price 3 and url /img/a.png the parameter is
     * {businessId:7,name:"Tea",remark:"Hot",price:"3",url:"/img/a.png"}.
     */
    private void addGoodPost(String name,String remark,String price,String url){
        // 用户输入的值需转义，避免破坏 JSON 结构
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/business/addOrUpBusinessShop")
                .addParams("jsonString", "{businessId:" + businessId+ ",name:" + JSONObject.quote(name) +",remark:"+JSONObject.quote(remark)+",price:"+JSONObject.quote(price)+",url:"+JSONObject.quote(url)+"}")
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
                            Log.d(TAG, "onResponse: +response" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // A successful add reloads the first page from the server, not just
                            // the new row.
                            if (status.equals("200")) {
                                toast("添加商品成功");
                                initPost();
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
     * Same endpoint as the add overload, but keyed by bsId with no businessId, so the server
     * updates that row. For bsId 12 the parameter starts {bsId:12,name:...
     */
    private void addGoodPost(int bsId, String name, String remark, String price, String url){
        // 用户输入的值需转义，避免破坏 JSON 结构
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/business/addOrUpBusinessShop")
                .addParams("jsonString", "{bsId:" + bsId + ",name:" + JSONObject.quote(name) +",remark:"+JSONObject.quote(remark)+",price:"+JSONObject.quote(price)+",url:"+JSONObject.quote(url)+"}")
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
                            Log.d(TAG, "onResponse: +response" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // A successful edit reloads the whole first page so the row shows the
                            // server's stored values.
                            if (status.equals("200")) {
                                toast("添加商品成功");
                                initPost();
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
     * Asks for confirmation before deleting; the cancel button has no listener and just closes the
     * dialog.
     */
    private void deleteCollection(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除商品");
        builder.setMessage("确定要删除吗？一旦删除，不能恢复！");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request body carries only the item's id, e.g. {bsId:12}.
                OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/business/delBusinessShop")
                        .addParams("jsonString", "{bsId:" + goods.get(position).getBs_id() + "}")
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
                                    JSONObject object = new JSONObject(response);
                                    if (object.has("info")) {
                                        object.getString("info");
                                    }
                                    String status = object.getString("status");
                                    Log.i(TAG, "response=" + response);
                                    if (status.equals("200")) {
                                        toast("删除成功");
                                        // Removes the row locally at the position captured by the
                                        // long press instead of reloading from the server.
                                        goods.remove(position);
                                        goodFrontAdapter.notifyDataSetChanged();
                                    } else {
                                        toast("服务器繁忙");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
            }
        });
        builder.show();

    }

    /**
     * 选择商品图片
     */

    private void modifyUserIcon() {
        // Shows a one-item action sheet that cannot be dismissed by cancel or an outside touch,
        // only by choosing its item.
        new ActionSheetDialog(this).builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("从手机相册选择", ActionSheetDialog.SheetItemColor.Orange,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // When permission is not yet granted the prompt is shown and the
                                // gallery is not opened; the user has to tap again after granting.
                                if (requestStorage(IntegralGoodFrontActivity.this)) {
                                    choosePhoto();
                                }
                            }
                        }).show();
    }

    /**
     * The picked image comes back to onActivityResult under REQUEST_CODE_PICK_IMAGE_ONE.
     */
    private void choosePhoto() {
        Log.i(TAG, "choosePhoto");
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE_ONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picture flow runs pick, then convertUri, then crop, then CUT_OK, then save and
        // upload, each step starting the next.
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE_ONE:
                if (resultCode == RESULT_OK) {
                    Log.i(TAG, "REQUEST_CODE_PICK_IMAGE_ONE");
                    try {
                        // A null Intent or a failed stream throws here and ends in the generic
                        // catch, which only logs.
                        Uri uri = data.getData();
                        Log.i(TAG, "REQUEST_CODE_PICK_IMAGE_ONE");
                        BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                        Log.i(TAG, "REQUEST_CODE_PICK_IMAGE_ONE");
                        // Copies the picked image into a local PNG so the crop activity gets a
                        // file Uri.
                        uri = convertUri(uri);
                        Log.i(TAG, "REQUEST_CODE_PICK_IMAGE_ONE");
                        startImageZoom(uri);
                        Log.i(TAG, "REQUEST_CODE_PICK_IMAGE_ONE");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, "e=" + e);
                    }
                } else {
                    // A cancelled or failed pick is only logged.
                    Log.i("liang", "失败");
                }
                break;
            case CROP_PHOTO_ONE:
                Log.i(TAG, "CROP_PHOTO_ONE");
                break;
            case CUT_OK:
                // The crop was started with return-data, so the cropped bitmap arrives in the
                // extras under data.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap bm = extras.getParcelable("data");
                        //设置图片
                        ivPhoto.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bm, 20f));
                        // Writes the same temp/avator.png that convertUri used, replacing the
                        // full-size copy with the crop.
                        Uri uri = saveBitmap(bm, "temp");
                        if (uri == null) {
                            toast("图片保存失败");
                            break;
                        }
                        //得到图片的全路径
                        filePath = uri.getPath();
                        Log.i(TAG, "CUT_OK");
                        // The upload is asynchronous, so imgPath changes only when the response
                        // arrives; a submit before then sees the previous value.
                        photoUpLoadForOkHttp();
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Decodes the whole picked image and saves it as PNG in the temp directory, returning its file
     * Uri. It returns null if the stream cannot be opened or read.
     */
    public Uri convertUri(Uri uri) {
        Uri uri1 = null;
        InputStream is = null;
        try {
            is = getContentResolver().openInputStream(uri);
            Bitmap bmm = BitmapFactory.decodeStream(is);
            is.close();
            uri1 = saveBitmap(bmm, "temp");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri1;
    }

    /**
     * Saves to <external storage>/<dirPath>/avator.png under a fixed name, so every save replaces
     * the last one. It returns a file Uri, or null on an I/O failure.
     */
    private Uri saveBitmap(Bitmap bmm, String dirPath) {
        Uri uri = null;
        File tmpDir = new File(Environment.getExternalStorageDirectory() + "/" + dirPath);
        if (!tmpDir.exists()) {
            // mkdir creates only the last directory level, which is enough because external
            // storage itself already exists.
            tmpDir.mkdir();
        }
        File img = new File(tmpDir.getAbsolutePath() + "/avator.png");
        try {
            FileOutputStream fos = new FileOutputStream(img);
            // PNG is lossless, so the quality value 85 has no effect on the output.
            bmm.compress(Bitmap.CompressFormat.PNG, 85, fos);
            fos.flush();
            fos.close();
            uri = Uri.fromFile(img);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 200 by 200 pixels. With return-data
     * set, the bitmap comes back in the result Intent under CUT_OK instead of being written to a
     * file.
     */
    private void startImageZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CUT_OK);
    }

    /**
     * Uploads the saved crop as multipart field uploadFile, named after the logged-in user's phone
     * plus the file's extension, e.g. 12345 and .png give 12345.png.
     */
    private void photoUpLoadForOkHttp() {
        Log.i(TAG, "photoUpLoadForOkHttp");
            Log.i(TAG, "photoUpLoadForOkHttp.filePath=" + filePath);
            if (!TextUtils.isEmpty(filePath)) {
                // Takes everything from the last dot onward, e.g. .png for avator.png.
                String last = filePath.substring(filePath.lastIndexOf("."));
                Log.i(TAG, "文件上传");
                OkHttpUtils.post()
                        .url("http://203.0.113.10:8080/IntegralShop/file/fileUpload")
                        .addFile("uploadFile", MyApplication.user.getUserphone() + last, new File(filePath))
                        .build()
                        .execute(new StringCallback() {

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                e.printStackTrace();
                                Toast.makeText(IntegralGoodFrontActivity.this, "网络异常,头像更新失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Log.i(TAG, "文件上传回应：" + response);
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(response);
                                    String info = jsonObject.getString("info");
                                    // Success is recognised only by the exact success text in
                                    // info; any other text, including an empty one, is shown to
                                    // the user instead.
                                    if (TextUtils.isEmpty(info) || !info.equals("操作成功")) {
                                        Toast.makeText(IntegralGoodFrontActivity.this, info, Toast.LENGTH_SHORT).show();
                                    } else {
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        // Stores the server's relative path, which submit checks
                                        // and sends as url and which editGood later prefixes with
                                        // the server base to display.
                                        imgPath = data.getString("imgPath");
                                        Log.i(TAG, "文件上传回应：imgPath=" + imgPath);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
    }
    /**
     * 申请存储权限，已授权时返回 true
     */
    private boolean requestStorage(Activity activity) {
        // Only API 23 and above have runtime permissions; earlier versions grant at install, so
        // the method returns true there.
        if (afterM()) {
            int hasWriteStoragePermission = activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // Returns false right after asking, so the caller does not continue while the
                // prompt is showing.
                activity.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    /**
     * 是否为6.0及以上
     */
    private boolean afterM() {
        // Build.VERSION_CODES.M is API level 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    /**
     * Sets a centred title, a left back arrow that finishes the activity, and a right text button
     * that opens the empty add dialog.
     */
    private void initHeaderView() {
        setHeaderTitle(headerView, "商品维护", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back,
                ActionBarConstant.Position.LEFT, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        setHeaderTitle(headerView, R.color.white, "添加商品", ActionBarConstant.Position.RIGHT,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toast("添加商品");
                        addGood();
                    }
                });


    }
}
