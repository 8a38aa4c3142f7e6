/*
 * Lets the user transfer integral to a partner business chosen on an earlier screen. On start it
 * reads the business id and cover image path from the intent, shows the image (tapping it opens a
 * larger view), and posts the id to the server to fetch the business name, address, category and
 * average price. Pressing pay sends the business id, the user's id and the typed amount. On a
 * success reply it opens the payment success screen with the cost and remaining integral taken
 * from the reply. Both requests answer through StringCallback on the UI thread and report failures
 * with toasts.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.dialog.CheckImageDialog;
import com.teldaren.integralmall.entity.Business;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for transferring integral to one business; businessId is the link between the info
 * request and the payment request.
 */
public class IntergralTransferActivity extends BaseActivity {

    private View headerView;
    private EditText et_money;
    private ImageView ivImage;
    private String image;
    private TextView tv_storename,tv_address,tv_price,tv_subtypename;
    /**
     * Defaults to 0 when the intent has no "businessId" extra; that 0 is then sent in both
     * requests.
     */
    private int businessId;//传入的商家id
    private static final String TAG = "IntergralTransferActivi";


    /**
     * initView runs first so that the text views exist before initIntent starts the info request,
     * whose reply writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intergral_transfer);
        initView();
        initIntent();
        initHeaderView();
    }

    /**
     * The business info is requested only when the activity has an intent.
     */
    private void initIntent(){
        Intent intent = getIntent();
        if (intent!=null){
            businessId=intent.getIntExtra("businessId",0);
            //请求合作商信息
            initPost();
        }
    }

    private void initView(){
        // The decor view is the root passed to find for the amount field and the pay button.
        View view = getWindow().getDecorView();
        headerView = findViewById(R.id.headerview);
        ivImage=(ImageView)findViewById(R.id.iv_image);

        // The cover path from the intent is added to the server base address, both for the inline
        // image and for the enlarged dialog.
        image = getIntent().getStringExtra("image");


        // With an empty path no image is loaded, and the view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(image)){
            Glide.with(this)
                    .load("http://203.0.113.10:8080/IntegralShop" + image)
                    .placeholder(R.mipmap.fooddetailac_diagram)
                    .dontAnimate()
                    .into(ivImage);
        }
        // Tapping the image opens CheckImageDialog with the same address; touching outside the
        // dialog closes it.
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckImageDialog dialog = new CheckImageDialog(IntergralTransferActivity.this);
                dialog.setImageUrl("http://203.0.113.10:8080/IntegralShop" + image);
                dialog.show();
                dialog.setCanceledOnTouchOutside(true);
            }
        });
        et_money=(EditText)find(view,R.id.et_intergraltransfer_money);
        Button btn_pay=(Button)find(view,R.id.btn_intergraltransfer_pay);
        // The pay button only checks that the amount is not empty; any other text is sent as
        // typed.
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_money.getText())){
                    toast("输入金额不能为空");
                }else {
                    payIntegral();
                }
            }
        });
        tv_storename=(TextView)findViewById(R.id.tv_integraltransfer_storename);
        tv_address=(TextView)findViewById(R.id.tv_integraltransfer_address);
        tv_price=(TextView)findViewById(R.id.tv_integraltransfer_price);
        tv_subtypename=(TextView)findViewById(R.id.tv_integraltransfer_subtypename);
    }

    /**
     * Posts the transfer in the jsonString parameter; the business id is sent bare, the user id in
     * quotes, and the amount through JSONObject.quote, so the amount is sent as a JSON string, for
     * example "50" rather than 50.
     */
    private void payIntegral(){
        OkHttpUtils.post()
                .url("http://203.0.113.10:8080/IntegralShop/main/transferAccounts  ")
                .addParams("jsonString",
                        "{businessId:"+businessId+",uid:\""+MyApplication.user.getUserId()+"\",integral:"+JSONObject.quote(et_money.getText().toString())+"}")
                .build()
                .execute(new StringCallback() {
                    // A network failure is logged and shown as a server-busy toast; the screen
                    // stays open so the user can try again.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "transferAccounts.onError: "+e);
                        toast("服务器繁忙");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "transferAccounts.onResponse: " + response);
                        // Stays null when the reply has no info field, and it is this null that is
                        // passed to the toast on a failure status.
                        String info = null;
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.has("info")){
                                info = object.getString("info");
                            }
                            String status=object.getString("status");
                            Log.i(TAG, "response=" + response);
                            // Success needs the status string to be exactly "200"; a success reply
                            // without data does nothing at all.
                            if(status.equals("200")){
                                if (object.has("data")){
                                    JSONObject data=object.getJSONObject("data");
                                    // The success screen gets type "integral", with the cost and
                                    // remaining balance as double extras, each only when the reply
                                    // holds it.
                                    Intent intent=new Intent(IntergralTransferActivity.this,PaymentSuccessActivity.class);
                                    intent.putExtra("type","integral");
                                    if (data.has("costIntegral")) {
                                        intent.putExtra("integral",data.getDouble("costIntegral"));
                                    }
                                    if (data.has("residueIntegral")){
                                        intent.putExtra("balance",data.getDouble("residueIntegral"));
                                    }
                                    // jumpTo opens the success screen; its second argument is true
                                    // on this path.
                                    jumpTo(intent,true);
                                }
                            }else{
                                toast(info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initHeaderView(){
        setHeaderTitle(headerView, "积分转账", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fetches the business shown at the top of the screen, keyed only by businessId.
     */
    private void initPost(){
        Log.d(TAG, "initPost: businessId:"+businessId);
        OkHttpUtils.post()
                .url("http://203.0.113.10:8080/IntegralShop/main/getTransferAccountsInfo  ")
                .addParams("jsonString",
                        "{businessId:" + businessId + "}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "getTransferAccountsInfo.onError: " + e);
                        toast("服务器繁忙");
                    }

                    // Copies each field of data into a Business only when present, then hands it
                    // to initData; the info text is read but not used, and a non-200 status shows
                    // the generic busy toast.
                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "getTransferAccountsInfo.onResponse: " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.has("info")) {
                                object.getString("info");
                            }
                            String status = object.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {
                                if (object.has("data")) {
                                    JSONObject data = object.getJSONObject("data");
                                    Business business = new Business();
                                    if (data.has("name")) {
                                        business.setName(data.getString("name"));
                                    }
                                    if (data.has("province")) {
                                        business.setProvince(data.getString("province"));
                                    }
                                    if (data.has("city")) {
                                        business.setCity(data.getString("city"));
                                    }
                                    if (data.has("area")) {
                                        business.setArea(data.getString("area"));
                                    }
                                    if (data.has("address")) {
                                        business.setAddress(data.getString("address"));
                                    }
                                    if (data.has("sub_type_name")) {
                                        business.setSub_type_name(data.getString("sub_type_name"));
                                    }
                                    if (data.has("star_level")) {
                                        business.setStar_level(data.getInt("star_level"));
                                    }
                                    if (data.has("cover")) {
                                        business.setCover(data.getString("cover"));
                                    }
                                    if (data.has("business_id")) {
                                        business.setBusiness_id(data.getInt("business_id"));
                                    }
                                    if (data.has("per_capita")) {
                                        business.setPer_capita(data.getInt("per_capita"));
                                    }
                                    // More fields are parsed than are shown; initData uses only
                                    // name, address, sub_type_name and per_capita.
                                    initData(business);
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
     * Fills the business views; null text fields leave the layout's own text in place.
     */
    private void initData(Business business){
        if (business.getName()!=null){
            tv_storename.setText(business.getName());
        }
        if (business.getAddress()!=null){
            tv_address.setText(business.getAddress());
        }
        // per_capita is a number, so it is always shown; a business without it shows the default,
        // for example "0元".
        tv_price.setText(business.getPer_capita()+"元");
        if (business.getSub_type_name()!=null){
            tv_subtypename.setText(business.getSub_type_name());
        }
    }
}
