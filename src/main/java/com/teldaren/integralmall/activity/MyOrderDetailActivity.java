/*
 * Shows one order's details. It reads "ioId" from the launching intent, requests that order, and
 * fills text views, the product image and a list of logistics trace entries from the reply.
 * onCreate calls initView, which binds every view, sets the header, and only then calls
 * initIntent, which sends the request for positive ids. The response callback writes each view
 * only when its key is present, and the payment line depends on order_type. The "kdn" value is a
 * JSON string parsed a second time for its Traces array, which is reversed and shown through the
 * inner MyAddpter.
 */
package com.teldaren.integralmall.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.TracesBean;
import com.teldaren.integralmall.view.AutoSplitTextView;
import com.teldaren.integralmall.view.MyListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for a single order, opened with the int extra "ioId".
 */
public class MyOrderDetailActivity extends BaseActivity {

    private static final String TAG = "MyOrderDetailActivity";
    private View headerView;
    private ImageView ivPic;//商品图片
    private TextView tvGoodName;//商品名字
    private TextView tvOrderNum;//商品数量
    private TextView tvIntegralCount;//支付金额
    private TextView tvReceviceName;//收件人名字
    private TextView tvRecevicePhoneNumber;//收件人电话
    /**
     * AutoSplitTextView is used for the address line instead of a plain TextView.
     */
    private AutoSplitTextView tvReceviceAddress;//收件人地址
    private TextView tvOrderId;//订单编号
    private TextView tvCreateTime;//创建时间
    private TextView tvSendGoodTime;//发货时间
    private TextView tvLogisticalInfo;//物流信息
    /**
     * Holds the logistics trace rows supplied by MyAddpter.
     */
    private MyListView listview;
    private TextView tvLogisticCode;//物流代码
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_detail);
        initView();
    }

    /**
     * A missing extra yields 0. Ids of 0 or below send no request, so the views keep their layout
     * defaults.
     */
    private void initIntent() {
        int ioId = getIntent().getIntExtra("ioId", 0);
        if (ioId>0) {
            initPost(ioId);
        }
    }

    private void initPost(int ioId) {
        Log.d(TAG, "addComment: " +"ioId:" + ioId);
        // For ioId 42 the posted jsonString value is {ioId:42}.
        OkHttpUtils.post()
                .url("http://203.0.113.10:8080/IntegralShop/main/myOrderInfo")
                .addParams("jsonString", "{ioId:" + ioId + "}")
                .build()
                .execute(new StringCallback() {


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "transferAccounts.onError: " + e);
                        toast("服务器繁忙");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "transferAccounts.onResponse: " + response);
                        JSONObject object;
                        try {
                            object = new JSONObject(response);

                            // status is read before info. If status is missing, a JSONException
                            // skips everything, and it is only printed.
                            String code = object.getString("status");
                            String info = "";
                            if (object.has("info")) {
                                info = object.getString("info");
                            }
                            Log.i(TAG, "response=" + response);
                            // A non-200 status shows the server's info text instead of a fixed
                            // message.
                            if (code.equals("200")) {
                                if (object.has("data")) {
                                    JSONObject data = object.getJSONObject("data");
                                    //得到收件人的地址
                                    if (data.has("receive_address")) {
                                        tvReceviceAddress.setText(data.getString("receive_address"));
                                    }

                                    // When logistic_code is present, express_way_name must also be
                                    // present, or getString throws and every later field is
                                    // skipped. A code X1 with way name Y is shown as X1(Y).
                                    if (data.has("logistic_code")) {
                                        tvLogisticCode.setText(data.getString("logistic_code")+"("+data.getString("express_way_name")+")");
                                    }
                                    //商品的图片
                                    if (data.has("img")) {
                                        // img is a relative path appended to the server's base
                                        // path. The same placeholder picture is used while loading
                                        // and on failure.
                                        Glide.with(MyOrderDetailActivity.this).load("http://203.0.113.10:8080/IntegralShop"+data.getString("img"))
                                                // 强制Glide返回一个Bitmap对象
                                                .asBitmap()
                                                // 去掉显示的动画
                                                .dontAnimate()
                                                .error(R.mipmap.nearbyac_photo_place)
                                                .placeholder(R.mipmap.nearbyac_photo_place)
                                                .into(ivPic);
                                    }
                                    //获取发货时间
                                    if (data.has("up_dt")) {
                                        tvSendGoodTime.setText(data.getString("up_dt"));
                                    }
                                    //获取收件人的电话
                                    if (data.has("receiver_uph")) {
                                        tvRecevicePhoneNumber.setText(data.getString("receiver_uph"));
                                    }
                                    //得到收件人的姓名
                                    if (data.has("receiver")) {
                                        tvReceviceName.setText(data.getString("receiver"));
                                    }
                                    //得到商品的名字
                                    if (data.has("name")) {
                                        tvGoodName.setText(data.getString("name"));
                                    }
                                    //得到订单的创建时间
                                    if (data.has("cr_dt")) {
                                        tvCreateTime.setText(data.getString("cr_dt"));
                                    }
                                    //得到订单的编号
                                    if (data.has("io_id")) {
                                        // The numeric order id is turned into text by
                                        // concatenating an empty string.
                                        tvOrderId.setText(data.getInt("io_id")+"");
                                    }
                                    //得到商品数量
                                    if (data.has("num")) {
                                        // For num 3 the text reads 共3件商品.
                                        tvOrderNum.setText("共"+data.getInt("num")+"件商品");
                                    }
                                    //支付方式支付积分或支付金额
                                    if (data.has("order_type")) {
                                        // Type 1 means payment in points: integral plus
                                        // integral_postage, e.g. 500 + 20 gives 支付积分:520分. Any
                                        // other type shows money, total_price plus postage with
                                        // two decimals, e.g. 99.5 + 10 gives 支付金额:109.50元. Each
                                        // branch throws if one of its two keys is missing.
                                        if (data.getInt("order_type") == 1) {
                                        //支付积分
                                            tvIntegralCount.setText("支付积分:"+(data.getInt("integral")+data.getInt("integral_postage"))+"分");//总共的积分
                                        }else{
                                            DecimalFormat df = new DecimalFormat("0.00");
                                            tvIntegralCount.setText("支付金额:"+df.format(data.getDouble("total_price")+data.getDouble("postage"))+"元");
                                        }

                                    }
                                    //物流的信息
                                    if (data.has("kdn")) {
                                        // kdn holds JSON as a string, so it is parsed again. Text
                                        // that is not valid JSON throws and ends processing.
                                        JSONObject kdnObject = new JSONObject(data.getString("kdn"));
                                        // Replaced on every response, so traces from an earlier
                                        // load are dropped.
                                        tList = new ArrayList<TracesBean>();
                                        if (kdnObject.has("Traces")) {
                                            JSONArray array = kdnObject.getJSONArray("Traces");
                                            // Both trace fields are optional. A missing one leaves
                                            // that bean field unset, but the row is still added.
                                            for (int i = 0; i < array.length(); i++) {
                                                TracesBean  bean = new TracesBean();
                                                JSONObject TracesObject = array.getJSONObject(i);
                                                if (TracesObject.has("AcceptTime")) {
                                                    String AcceptTime = TracesObject.getString("AcceptTime");
                                                    bean.setAcceptTime(AcceptTime);
                                                }
                                                if (TracesObject.has("AcceptStation")) {
                                                    String AcceptStation = TracesObject.getString("AcceptStation");
                                                    bean.setAcceptStation(AcceptStation);
                                                }
                                                tList.add(bean);
                                            }
                                        }
                                        if (tList != null) {
                                            // The server's trace order is reversed before display,
                                            // so traces A, B, C are listed as C, B, A.
                                            Collections.reverse(tList);//反转列表
                                            // The resource id 0 is never used for inflation,
                                            // because getView inflates its own row layout.
                                            MyAddpter myAddpter = new MyAddpter(MyOrderDetailActivity.this, 0, tList);
                                            listview.setAdapter(myAddpter);
                                        }
                                    }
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

    private void initView() {
        headerView = findViewById(R.id.headerview);
        // All views except the header are looked up from the window's decor view through
        // BaseActivity's find.
        View decorView = getWindow().getDecorView();
        ivPic = (ImageView) find(decorView, R.id.iv_myorderdetail_goodPic);
        tvGoodName = (TextView) find(decorView, R.id.tv_myorderdetail_goodName);
        tvOrderNum = (TextView) find(decorView, R.id.tv_myorderdetail_num);
        tvIntegralCount = (TextView) find(decorView, R.id.tv_myorderdetail_price);
        tvReceviceName = (TextView) find(decorView, R.id.tv_myorderdetail_recevicename);
        tvRecevicePhoneNumber = (TextView) find(decorView, R.id.tv_myorderdetail_recevicephonenumber);
        tvReceviceAddress = (AutoSplitTextView) find(decorView, R.id.tv_myorderdetail_receviceaddress);
        tvOrderId = (TextView) find(decorView, R.id.tv_myorderdetail_orderId);
        tvCreateTime = (TextView) find(decorView, R.id.tv_myorderdetail_createTime);
        tvSendGoodTime = (TextView) find(decorView, R.id.tv_myorderdetail_sendTime);
        tvLogisticalInfo = (TextView) find(decorView, R.id.tv_myorderdetail_logisticalInfo);
        tvLogisticCode = (TextView) find(decorView, R.id.tv_logistic_code);
        listview = (MyListView) find(decorView, R.id.listview);
        setHeaderTitle(headerView, "订单详情", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyOrderDetailActivity.this.finish();
            }
        });
        // Called last so every view field is assigned before a response can write to them.
        initIntent();
    }

    /**
     * ArrayAdapter over the trace beans. Rows are recycled, with each row's ViewHolder kept in its
     * tag.
     */
    class MyAddpter extends ArrayAdapter<TracesBean> {

        public MyAddpter(Context context, int resource, List<TracesBean> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered. A recycled row reuses
            // the holder already stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.listview_item_traces, null);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row shows the trace's accept time and accept station.
            holder.tvTime.setText(getItem(position).getAcceptTime());
            holder.tvMessage.setText(getItem(position).getAcceptStation());
            return convertView;
        }
    }

    /**
     * Caches a row's two TextViews so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tvTime;
        TextView tvMessage;
    }

    /**
     * Traces from the most recent response. It stays null until a response containing kdn arrives.
     */
    private List<TracesBean> tList;


}
