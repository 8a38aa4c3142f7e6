/*
 * Shows one product's detail page and lets the user add it to the cart or buy it. onCreate binds
 * the views, and every onResume posts the "isId" intent extra to the shop-info endpoint. The reply
 * comes back through onNetJSONObject, which fills the banner, the text views and the HTML web
 * view, and builds mIntegralGood. onClick then either acts at once or, when the product has color
 * or size options, shows TypeDialog, whose choice returns through okLisenger. The fields colors,
 * sizes, type, isId and mIntegralGood are written by the reply and read by the click paths, so
 * taps made before the reply arrives see their defaults.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.dialog.DialogLisenterBack;
import com.teldaren.integralmall.dialog.TypeDialog;
import com.teldaren.integralmall.entity.IntegralGood;
import com.teldaren.integralmall.utils.GlideImageLoader1;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class GoodDetailActivity extends BaseActivity implements DialogLisenterBack,OnBannerListener {

    private static final String TAG = "GoodDetailActivity";
    private List<String> bList;
    private Banner banner;
    /**
     * Filled by splitting the comma-separated reply fields. Each stays null when its field is
     * missing or empty, and both being null is what lets onClick skip the option dialog.
     */
    private String[] colors;
    private String[] sizes;
    /**
     * Set to "1" (cart) or "2" (buy) in onClick before the dialog is shown, and read by okLisenger
     * to decide which action the dialog's result completes.
     */
    private String dialogType;
    private  String shop_size;
    private  String color ;
    private WebView webview;
    private IntegralGood mIntegralGood;
    private TextView tv_name;
    private TextView tv_sales;
    private TextView tv_repertory;
    private TextView tv_integral;
    private TextView tv_price;
    private TextView tv_remark;
    private ImageView iv_picture;
    private TextView tvDiscount;
    /**
     * Stays -1 until a reply carries "type". A value of 1 means the product is paid in points; the
     * addCart methods rewrite any other value to 2.
     */
    private int type = -1;
    /**
     * Defaults to 0 when the extra is absent, and 0 is then sent to the server as the product id.
     */
    int isId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_detail);
        initView();
    }



    private void initIntent() {

        // Because this runs from onResume, the extra is reread and the request resent each time
        // the page returns to the foreground, for example coming back from the cart.
        isId = getIntent().getIntExtra("isId", 0);

        try {
            JSONObject object = new JSONObject();
            object.put("isId",isId);
            // The URL passed here is the string onNetJSONObject looks for in trxcode to recognise
            // this reply.
            doPost("http://203.0.113.10:8080/IntegralShop/shop/getIShopInfo",object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNetJSONObject(JSONObject json, String trxcode) {
        super.onNetJSONObject(json, trxcode);
        try {
            // Replies to any other request reaching this callback are ignored.
            if (!trxcode.contains("http://203.0.113.10:8080/IntegralShop/shop/getIShopInfo")) return;

            // A fresh object is filled per reply and stored in mIntegralGood only at the end. If
            // any field throws JSONException, mIntegralGood keeps its previous value (null on
            // first load), and the views updated so far stay as they are.
            IntegralGood integralGood = new IntegralGood();
            if (json.has("picture")){
                JSONArray array = json.getJSONArray("picture");
                bList = new ArrayList<>();
                for (int i=0;i<array.length();i++){
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject.has("picture")){
                        Log.e("TAG",jsonObject.getString("picture"));
                        // Picture paths arrive relative, so the server base is prefixed before
                        // they go to the banner.
                        bList.add("http://203.0.113.10:8080/IntegralShop"+jsonObject.getString("picture"));
                    }

                    if (this!=null){
                        banner.setImages(bList)
                                //设置图片加载器
                                .setImageLoader(new GlideImageLoader1())
                                //banner设置方法全部调用完毕时最后调用
                                .setOnBannerListener(this)
                                .start();
                    }
                }
            }
            if (json.has("is_id")) {
                integralGood.setIs_id(json.getInt("is_id"));
            }
            if(json.has("colors")){
                if(!TextUtils.isEmpty(json.getString("colors"))){
                    // For example "red,blue" becomes ["red","blue"]. TypeDialog reports choices as
                    // indexes into these arrays, which okLisenger maps back to the text.
                    colors = json.getString("colors").split(",");
                }
            }
            if(json.has("shop_size")){
                if (!TextUtils.isEmpty(json.getString("shop_size"))){
                    sizes = json.getString("shop_size").split(",");
                }
            }
            if(json.has("type")){
                integralGood.setType(json.getInt("type"));
                type = json.getInt("type");
                // Type 1 shows the points label and hides the price label; every other type does
                // the reverse.
                if (integralGood.getType()==1){
                    tv_integral.setVisibility(View.VISIBLE);
                    tv_price.setVisibility(View.GONE);
                }else{
                    tv_integral.setVisibility(View.GONE);
                    tv_price.setVisibility(View.VISIBLE);
                }
            }
            if(json.has("name")){
                integralGood.setName(json.getString("name"));
                tv_name.setText(""+json.getString("name"));
            }
            if(json.has("integral")){
                integralGood.setIntegral(json.getInt("integral"));
                tv_integral.setText("兑换积分： "+json.getInt("integral"));
            }
            if(json.has("remark")){
                tv_remark.setText(json.getString("remark"));
            }
            if(json.has("repertory")){
                tv_repertory.setText("库存:"+json.getString("repertory"));
            }
            if (json.has("sales_volume")){
                tv_sales.setText("销量:"+json.getString("sales_volume"));
            }
            if(json.has("price")){
                integralGood.setPrice(json.getDouble("price"));
                tv_price.setText("折后价:"+json.getDouble("price")+"元");
            }
            if(json.has("discount")){
                tvDiscount.setText("折扣:"+json.getDouble("discount")+"折");
            }

            if (json.has("detailInfo")){
               // The product description is HTML text rendered with a null base URL, so relative
               // links in it have no server to resolve against.
               webview.loadDataWithBaseURL(null,json.getString("detailInfo"),"text/html", "utf-8",null);
            }
            if (json.has("integral_postage")){
                integralGood.setPostage(json.getDouble("integral_postage"));
            }
            mIntegralGood = integralGood;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        View root = getWindow().getDecorView();
        tv_name = find(root, R.id.tv_gooddetail_name);
        tv_sales =find(root,R.id.tv_sales);
        tv_repertory = find(root,R.id.tv_repertory);
        tv_integral = find(root, R.id.tv_gooddetail_integral);
        tv_price = find(root, R.id.tv_gooddetail_price);
        tvDiscount = find(root, R.id.tv_discount);
        tv_remark = find(root, R.id.tv_gooddetail_remark);
        iv_picture = find(root, R.id.iv_gooddetail_picture);
        // The banner and web view are looked up directly. The cart and pay buttons handled in
        // onClick get no listener in this method.
        banner = (Banner) findViewById(R.id.banner);
        webview = (WebView) findViewById(R.id.webview);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               finish();
           }
        });
        findViewById(R.id.fl_gouwuche).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(GoodDetailActivity.this,CartActivity.class));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        initIntent();
    }

    /**
     * Both buttons record dialogType first, so a later okLisenger call knows whether the dialog
     * was opened for the cart or for buying.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gooddetail_cart://加入购物车
                dialogType = "1";
                if (colors==null&&sizes==null){
                    addCart();
                }else{
                    TypeDialog dialog = new TypeDialog(this, this, colors, sizes);
                    dialog.setType(1);
                    dialog.show();
                }
                break;
            case R.id.tv_gooddetail_pay://购买
                dialogType = "2";
                if (colors==null&&sizes==null){
                    // Without options, the order screen gets only the product id as a string and
                    // the current type, which is still -1 if no reply has arrived.
                    Intent intent = new Intent(this, ConfirmOrderActivity.class);
                    intent.putExtra("type", "good");
                    intent.putExtra("ioType", type);
                    intent.putExtra("isid", isId+"");
                    startActivity(intent);
                }else{
                    TypeDialog dialog = new TypeDialog(this, this, colors, sizes);
                    dialog.setType(2);
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Variant used after the option dialog: key1 and key2 go into the colors and shopSize fields
     * of the request exactly as received.
     */
    private void addCart(final String key1 ,final String key2) {
        // Until a reply has built mIntegralGood there is no price or points value to send, so the
        // user is told data is loading and nothing is posted.
        if (mIntegralGood==null){
            toast("数据加载中");
            return;
        }

        String goodPrice;
        // Type 1 sends the points cost; anything else sends the price and fixes type to 2. For
        // example, a type of -1 becomes 2, and later order intents then carry 2.
        if (type == 1){
            type = 1;
            goodPrice = ",integral:"+mIntegralGood.getIntegral();
        }else {
            type = 2;
            goodPrice = ",price:"+mIntegralGood.getPrice();
        }
        Log.d(TAG, "addCart: uid:'"+ MyApplication.user.getUserId()+"',isId:"+isId+",num:1,ioType:"+type+goodPrice);
        // The request body is a single "jsonString" form parameter holding JSON-like text built by
        // string concatenation.
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/main/addOrDecShoppingCards")
                .addParams("jsonString", "{uid:\""+ MyApplication.user.getUserId()+"\",isId:"+isId+",num:1,colors:\""+key1+"\",shopSize:\""+key2+"\",ioType:"
                        +type+goodPrice+"}")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d(TAG, "addOrDecShoppingCards.onError: "+e);

            }

            @Override
            public void onResponse(String response, int id) {
                Log.d(TAG, "addOrDecShoppingCards.onResponse: "+response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Shown when the server rejects the request without an "info" message.
                    String info = "error";
                    if (object.has("info")){
                        info = object.getString("info");
                    }
                    // Success is judged by the string "200". A reply without "status" throws
                    // inside the try and only logs, so the user sees no message.
                    if (object.getString("status").equals("200")){
                        toast("添加购物车成功");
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
     * No-option variant: the same request as the two-argument addCart, without the colors and
     * shopSize fields.
     */
    private void addCart() {
        if (mIntegralGood==null){
            toast("数据加载中");
            return;
        }
        String goodPrice;
        if (type == 1){
            type = 1;
            goodPrice = ",integral:"+mIntegralGood.getIntegral();
        }else {
            type = 2;
            goodPrice = ",price:"+mIntegralGood.getPrice();
        }
        Log.d(TAG, "addCart: uid:\""+ MyApplication.user.getUserId()+"\",isId:"+isId+",num:1,ioType:"+type+goodPrice);
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/main/addOrDecShoppingCards")
                .addParams("jsonString", "{uid:'"+ MyApplication.user.getUserId()+"',isId:"+isId+",num:1,ioType:"+type+goodPrice+"}")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d(TAG, "addOrDecShoppingCards.onError: "+e);

            }

            @Override
            public void onResponse(String response, int id) {
                Log.d(TAG, "addOrDecShoppingCards.onResponse: "+response);
                try {
                    JSONObject object = new JSONObject(response);
                    String info = "error";
                    if (object.has("info")){
                        info = object.getString("info");
                    }
                    if (object.getString("status").equals("200")){
                        toast("添加购物车成功");
                    }else{
                        toast(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void okLisenger(String key, String value) {
        Log.e("TAG","key:"+key+"   value:"+value);
        // Choices for the cart path are forwarded as raw strings. Only the buy path below converts
        // them into option text.
        if (dialogType.equals("1")){
            //购物车
            addCart(key,value);
        }else if (dialogType.equals("2")){
            // The key has the form "colorIndex,sizeIndex" and is split at its last comma. For
            // example, a key of "1,0" and a value of "2" give key1 "1" and key2 "0", which map to
            // colors[1], sizes[0] and a quantity of 2.
            String key1 = key.substring(0,key.lastIndexOf(","));
            String key2 = key.substring(key.lastIndexOf(",")+1,key.length());
            // A product with no colors or no sizes sends an empty string for that option instead
            // of indexing a null array.
            if (colors==null){
                key1 = "";
            }else{
                key1 = colors[Integer.valueOf(key1)];
            }
            if (sizes==null){
                key2 = "";
            }else{
                key2 = sizes[Integer.valueOf(key2)];
            }
            Log.e("TAG,","colors:"+key1+"  size:"+key2+"  num:"+Integer.valueOf(value));
            Intent intent = new Intent(this, ConfirmOrderActivity.class);
            intent.putExtra("type", "good");
            intent.putExtra("ioType",type);
            intent.putExtra("isid",isId+"");
            intent.putExtra("shopSize",key2);
            // The value is the chosen quantity. Non-numeric text throws NumberFormatException
            // here, which is not caught.
            intent.putExtra("num",Integer.valueOf(value));
            intent.putExtra("colors",key1);
            startActivity(intent);
        }

    }

    /**
     * Banner clicks are accepted but do nothing.
     */
    @Override
    public void OnBannerClick(int position) {

    }
}
