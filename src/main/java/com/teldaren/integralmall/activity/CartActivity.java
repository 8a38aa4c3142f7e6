/*
 * Shows the signed-in user's shopping cart of either the currency kind or the points kind, and
 * lets the user select items, change quantities and go on to checkout. getCartByType asks the
 * server for the cart and refills the shared records, io_ids and total fields, then refreshes the
 * list and the total label. selectGood sends selection changes to the server and then calls
 * getCartByType again, so selection state and totals always come back from the server.
 * addOrReduceGood changes a quantity in memory and moves the running totals by one unit.
 * initCartPayPost passes the selected ids, joined with commas, to ConfirmOrderActivity.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.adapter.CartListViewAdapter;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.Cart;
import com.teldaren.integralmall.view.MySpringSwitchButton;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends BaseActivity {
    private static final String TAG = "CartActivity";
    private View headerView;
    private TextView tv_totalintegral;
    private ListView lsv;
    /**
     * records is the list given to the adapter. It is cleared and refilled in place and never
     * reassigned, so notifyDataSetChanged is enough to show new rows.
     */
    CartListViewAdapter adapter;
    List<Cart> records, list;

    /**
     * Running totals over rows with status 1 only. Each successful fetch resets them to zero, and
     * addOrReduceGood moves them by one unit at a time.
     */
    private int totalIntegral = 0;
    private double totalPrice = 0;
    private int selectNum = 0;
    /**
     * ioType 1 means the points cart and 2 the currency cart. It is sent with every fetch and
     * chooses whether the label shows points or money.
     */
    private int ioType = 2 ;//默认显示货币的购物车

    private ImageView ivSelect;
    /**
     * Follows the all-select icon and decides whether the next click on it selects or deselects
     * every row.
     */
    private boolean isAllSelect = false;
    private boolean isIntegral = true;
    private boolean ismerchandise = true;
    int io_id = 0;
    /**
     * After a fetch this holds the io_id of each row with status 1. The all-select click fills it
     * with every row's id just before selectGood, and initCartPayPost reads it.
     */
    private List<Integer> io_ids;

    /**
     * Codes compared against the type argument of addOrReduceGood.
     */
    public static final int REDUCEGOOD = 1;
    public static final int ADDGOOD = 2;
    public static final int DELETEGOOD = 3;//删除购物车商品后重新获取购物车商品数据


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        initView();
        setAdapter();
    }

    /**
     * Posts uid and ioType as a hand-built JSON string. The ioType parameter, not the field,
     * decides which total is shown when the response arrives.
     */
    public void getCartByType(final int ioType) {
        Log.d(TAG, "myShoppingCards: uid:\"" + MyApplication.user.getUserId() + "\",ioType:\"" + ioType + "\"");
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/main/myShoppingCards")
                .addParams("jsonString", "{uid:\"" + MyApplication.user.getUserId() + "\",ioType:\"" + ioType + "\"}")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d(TAG, "myShoppingCards.onError: " + e);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d(TAG, "返回數據: " + response);
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    String info = "error";
                    if (object.has("info")) info = object.getString("info");
                    String status = object.getString("status");
                    // Any status other than "200" only shows the server's info text, or "error" if
                    // it has none, and leaves the current rows and totals untouched.
                    if (status.equals("200")) {
                        JSONArray integralgoodlist = object.getJSONObject("data").getJSONArray("list");
                        // The rows, the selected ids and the three counters are all reset before
                        // parsing, so repeated refreshes do not add up.
                        records.clear();
                        io_ids.clear();
                        Log.d(TAG, "onResponse: " + integralgoodlist.toString());
                        totalPrice = 0;
                        totalIntegral = 0;
                        selectNum = 0;
                        // Entries that print as "null" are skipped, and each field is copied only
                        // if present, so a missing key leaves that Cart field at its default.
                        for (int i = 0; i < integralgoodlist.length(); i++) {
                            if (integralgoodlist.toString() != null  && !integralgoodlist.get(i).toString().equals("null")) {
                                Cart record = new Cart();

                                if (integralgoodlist.getJSONObject(i).has("io_id"))
                                    record.setId_id(integralgoodlist.getJSONObject(i).getInt("io_id"));

                                if (integralgoodlist.getJSONObject(i).has("is_id"))
                                    record.setIs_id(integralgoodlist.getJSONObject(i).getInt("is_id"));

                                if (integralgoodlist.getJSONObject(i).has("img"))
                                    record.setImg(integralgoodlist.getJSONObject(i).getString("img"));

                                if (integralgoodlist.getJSONObject(i).has("type"))
                                    record.setType(integralgoodlist.getJSONObject(i).getInt("type"));

                                if (integralgoodlist.getJSONObject(i).has("num"))
                                    record.setNum(integralgoodlist.getJSONObject(i).getInt("num"));

                                // status 1 marks a selected row. Only selected rows count toward
                                // selectNum, the totals and io_ids.
                                if (integralgoodlist.getJSONObject(i).has("status")) {
                                    record.setStatus(integralgoodlist.getJSONObject(i).getInt("status"));
                                    if (integralgoodlist.getJSONObject(i).getInt("status") == 1)
                                        selectNum++;
                                }

                                if (integralgoodlist.getJSONObject(i).has("remark"))
                                    record.setRemark(integralgoodlist.getJSONObject(i).getString("remark"));
                                if (integralgoodlist.getJSONObject(i).has("postage"))
                                    record.setPostage(integralgoodlist.getJSONObject(i).getInt("postage"));

                                if (integralgoodlist.getJSONObject(i).has("integral")) {
                                    record.setIntegral(integralgoodlist.getJSONObject(i).getInt("integral"));
                                    // Line total is integral times num. For example, selected rows
                                    // of 30 × 2 and 10 × 1 give totalIntegral 70, shown as "70.00"
                                    // followed by the points word.
                                    if (integralgoodlist.getJSONObject(i).has("status") && integralgoodlist.getJSONObject(i).getInt("status") == 1)
                                        totalIntegral += integralgoodlist.getJSONObject(i).getInt("integral") * integralgoodlist.getJSONObject(i).getInt("num");
                                }


                                if (integralgoodlist.getJSONObject(i).has("price")) {
                                    record.setPrice(integralgoodlist.getJSONObject(i).getDouble("price"));
                                    if (integralgoodlist.getJSONObject(i).getInt("status") == 1)
                                        totalPrice += integralgoodlist.getJSONObject(i).getDouble("price") * integralgoodlist.getJSONObject(i).getInt("num");
                                }

                                if (integralgoodlist.getJSONObject(i).has("name"))
                                    record.setName(integralgoodlist.getJSONObject(i).getString("name"));
                                records.add(record);
                                // The id list comes from the same pass, so checkout uses exactly
                                // the rows the server reported as selected.
                                if (integralgoodlist.getJSONObject(i).has("io_id") && integralgoodlist.getJSONObject(i).getInt("status") == 1) {
                                    io_id = integralgoodlist.getJSONObject(i).getInt("io_id");
                                    io_ids.add(io_id);
                                }

                            } else {
                                Log.d(TAG, "onResponse: integralgoodlist.toString() == null");
                            }
                        }

                        Log.d(TAG, "io_ids: "+io_ids.toString());
                        Log.d(TAG, "records: "+records.toString());

                        // With an empty cart, selectNum and records.size() are both 0, so the
                        // check below still sets the all-select state to true.
                        if (records.size() == 0) {
                            toast("购物车太空了，快去添加商品吧！");
                        }
                        adapter.notifyDataSetChanged();
                        if (selectNum == records.size()) {
                            isAllSelect = true;
                            ivSelect.setImageResource(R.mipmap.addressac_selected);
                        } else {
                            isAllSelect = false;
                            ivSelect.setImageResource(R.mipmap.addressac_unselected);
                        }
                        // DecimalFormat "0.00" is applied to the int points total as well, so
                        // points always show two decimals.
                        if (ioType == 1){
                            tv_totalintegral.setText(new DecimalFormat("0.00").format(totalIntegral) + "积分");
                        }else if (ioType == 2){
                            tv_totalintegral.setText(new DecimalFormat("0.00").format(totalPrice) + "元");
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
        io_ids= new ArrayList<>();
        View decorview = getWindow().getDecorView();
        headerView = findViewById(R.id.headerview);
        tv_totalintegral = (TextView) findViewById(R.id.tv_cart_countintegral);
        lsv = (ListView) findViewById(R.id.lsv_cart);
        records = new ArrayList<Cart>();
        list = new ArrayList<Cart>();
        adapter = new CartListViewAdapter(CartActivity.this, records, lsv);
        ivSelect = (ImageView) findViewById(R.id.iv_cart_select);
        // Both branches send every row's id; only the status value passed to selectGood differs.
        // The icon changes at once, and isAllSelect is updated when the refetch finishes.
        ivSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAllSelect) {
                    ivSelect.setImageResource(R.mipmap.addressac_unselected);
                    io_ids.clear();
                    for (int i=0;i<records.size(); i++) {
                        io_ids.add(records.get(i).getId_id());
                    }
                    selectGood(false);
                } else {
                    io_ids.clear();
                    for (int i=0;i<records.size(); i++) {
                        io_ids.add(records.get(i).getId_id());
                    }
                    ivSelect.setImageResource(R.mipmap.addressac_selected);
                    selectGood(true);
                }
            }
        });
        find(decorview, R.id.layout_header_left)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        find(decorview, R.id.tv_cart_pay)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initCartPayPost();
                    }
                });
        // The left side of the switch shows the currency cart (ioType 2), the right side the
        // points cart (ioType 1). Each toggle refetches.
        MySpringSwitchButton button = (MySpringSwitchButton) find(decorview, R.id.msb);
        button.setOnToggleListener(new MySpringSwitchButton.OnToggleListener() {
            @Override
            public void onToggle(boolean left) {
                if (left) {
                    ioType = 2;
                    getCartByType(ioType);
                } else {
                    ioType = 1;
                    getCartByType(ioType);
                }
            }
        });
        // The first fetch runs here, after io_ids, records and the adapter exist, because the
        // callback writes to all three.
        getCartByType(ioType);
    }

    /**
     * Sets the status of every id in io_ids to 1 (isSelect true) or 0. On success it refetches,
     * which rebuilds io_ids and the totals from the server.
     */
    private void selectGood(final boolean isSelect) {

        String ioids = "";
        // Joins the ids with commas, e.g. [4, 7, 9] gives "4,7,9", which is sent as
        // {status:1,arr:[4,7,9]}.
        for (int i=0;i<io_ids.size();i++){
            if (i==0){
                ioids = ioids + String.valueOf(io_ids.get(i));
            }else {
                ioids = ioids + ","+ String.valueOf(io_ids.get(i));
            }
            }
        OkHttpUtils.post()
                .url("http://203.0.113.10:8080/IntegralShop/main/checkedOrNoIntegralShops")
                .addParams("jsonString", "{status:"+(isSelect?1:0)+",arr:["+ioids+"]"+"}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "myShoppingCards.onError: "+e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "返回数据1: "+response);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response);
                            String info;
                            if (object.has("info")) info = object.getString("info");
                            String status = object.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {
                                // After a deselect the list is emptied at once, so nothing stale
                                // is left even before the refetch rebuilds it.
                                if (!isSelect)
                                    io_ids.clear();
                                getCartByType(ioType);
                            }else {
                                toast("服务器繁忙");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Checkout can only start with at least one selected id. The ids go to ConfirmOrderActivity as
     * one comma-joined string along with the cart kind.
     */
    private void initCartPayPost() {
        String ioids = "";
        for (int i=0;i<io_ids.size();i++){
            if (i==0){
                ioids = ioids + String.valueOf(io_ids.get(i));
            }else {
                ioids = ioids + ","+ String.valueOf(io_ids.get(i));
            }
        }
        Log.e("TAg","io_ids:"+io_ids);
            // An empty ioids means no row had status 1 at the last fetch, whether or not the cart
            // itself has items.
            if (TextUtils.isEmpty(ioids) ){
                toast("请先添加商品到购物车");
            }else {
                    Intent intent = new Intent(CartActivity.this, ConfirmOrderActivity.class);
                    intent.putExtra("type", "cart");
                    intent.putExtra("ioids", ioids);
                    intent.putExtra("ioType", ioType);
                    startActivity(intent);
                    // The cart closes after starting the order screen, so returning from it does
                    // not show the old cart state.
                    finish();
                }
    }

    private void setAdapter() {
        lsv.setAdapter(adapter);
    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "购物车", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Neither argument is used. It recomputes everything by fetching the current ioType cart
     * again.
     */
    public void countSelectGoodIntegral(int intrgral, int type) {
        getCartByType(ioType);
    }

    /**
     * Changes one row's quantity locally without a server call. For a selected row with integral
     * 50 and num 2, ADDGOOD moves totalIntegral from 100 to 150 and num to 3. Unselected rows
     * change only num.
     */
    public void addOrReduceGood(int position, int type) {
//        position: 代表选中的条目
        if (type == ADDGOOD) {
            if (records.get(position).getStatus() == 1) {
                totalIntegral += records.get(position).getIntegral();
                totalPrice += records.get(position).getPrice();
                if (ioType==1)
                tv_totalintegral.setText(new DecimalFormat("0.00").format(totalIntegral) + "积分");
                else if (ioType==2)
                tv_totalintegral.setText(new DecimalFormat("0.00").format(totalPrice) + "元");
            }
            records.get(position).setNum(records.get(position).getNum() + 1);
            adapter.notifyDataSetChanged();
        } else if (type == REDUCEGOOD) {
            if (records.get(position).getStatus() == 1) {
                totalIntegral -= records.get(position).getIntegral();
                totalPrice -= records.get(position).getPrice();
                if (ioType == 1)
                tv_totalintegral.setText(new DecimalFormat("0.00").format(totalIntegral) + "积分");
                else if (ioType == 2)
                tv_totalintegral.setText(new DecimalFormat("0.00").format(totalPrice) + "元");
            }
            // REDUCEGOOD takes one unit off both totals before the decrement, the mirror image of
            // ADDGOOD.
            records.get(position).setNum(records.get(position).getNum() - 1);
            adapter.notifyDataSetChanged();
        } else if (type == DELETEGOOD) {
            // After a delete, the rows, selected ids and totals are all rebuilt from the server,
            // not changed locally.
            getCartByType(ioType);
        }
    }
}
