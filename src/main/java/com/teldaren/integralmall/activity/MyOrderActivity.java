/*
 * Shows the signed-in user's orders as a tappable list, loaded once from the server when the
 * screen is created. onCreate binds the list and its click handler, sends the request, then sets
 * up the header. The asynchronous response callback builds a new orders list and a new
 * OrderListViewAdapter over it. Tapping a row looks up the order at that position in the same list
 * and opens MyOrderDetailActivity with its io_id as the int extra "ioId". The shared orders field
 * therefore has to stay index-aligned with the rows the adapter shows.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.adapter.OrderListViewAdapter;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.IntegralGoodOrder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order list screen; the header helpers setHeaderTitle, setHeaderImage and the toast shortcut come
 * from BaseActivity.
 */
public class MyOrderActivity extends BaseActivity {
    private static final String TAG = "MyOrderActivity";
    /**
     * Header bar view that the BaseActivity helpers fill in initHeaderView.
     */
    private View headerView;
    private ListView lsv;
    OrderListViewAdapter adapter;
    /**
     * Null until the first successful response. Each response replaces it with a fresh list, and
     * the row click handler reads it by position.
     */
    List<IntegralGoodOrder> orders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        // initView must run before initPost because the response handler calls lsv.setAdapter and
        // needs lsv to be assigned.
        initView();
        initPost();
        initHeaderView();
    }

    private void initPost() {
        Log.d(TAG, "addComment: " + "page:1,rows:50,uid:\"" + MyApplication.user.getUserId() + "\"");
        // Sends a form POST whose single field jsonString holds a hand-built object. For user id
        // u1 the value is {page:1,rows:50,uid:"u1"}. Only the first page of 50 orders is ever
        // requested.
        OkHttpUtils.post().
                url("http://203.0.113.10:8080/IntegralShop/main/myOrders").
                addParams("jsonString", "{page:1,rows:50,uid:\"" + MyApplication.user.getUserId() + "\"}").
                build().
                execute(new StringCallback() {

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

                            String info = "";
                            if (object.has("info")) {
                                info = object.getString("info");
                            }
                            String code = object.getString("status");

                            // Any other status shows the busy toast. A 200 without a "data" key
                            // changes nothing on screen.
                            if (code.equals("200")) {
                                if (object.has("data")) {
                                    // data must contain a "list" array. If it does not, a
                                    // JSONException jumps to the catch block and no adapter is
                                    // set.
                                    JSONArray integralgoodlist = object.getJSONObject("data").getJSONArray("list");
                                    // A fresh list on every response, so earlier results are never
                                    // mixed in.
                                    orders = new ArrayList<IntegralGoodOrder>();
                                    IntegralGoodOrder order = null;
                                    for (int i = 0; i < integralgoodlist.length(); i++) {

                                        order = new IntegralGoodOrder();

                                        // Every field is optional, and an absent key leaves the
                                        // entity's default. A key holding a value of the wrong
                                        // type, such as a non-numeric "integral", makes getInt
                                        // throw. That abandons the whole parse, so nothing is
                                        // shown.
                                        if (integralgoodlist.getJSONObject(i).has("name")) {
                                            order.setName(integralgoodlist.getJSONObject(i).getString("name"));
                                        }
                                        if (integralgoodlist.getJSONObject(i).has("img")) {
                                            order.setImg(integralgoodlist.getJSONObject(i).getString("img"));
                                        }
                                        if (integralgoodlist.getJSONObject(i).has("cr_dt")) {
                                            order.setCr_dt(integralgoodlist.getJSONObject(i).getString("cr_dt"));
                                        }
                                        if (integralgoodlist.getJSONObject(i).has("integral")) {
                                            order.setIntegral(integralgoodlist.getJSONObject(i).getInt("integral"));
                                        }
                                        if (integralgoodlist.getJSONObject(i).has("io_id")) {
                                            order.setIo_id(integralgoodlist.getJSONObject(i).getInt("io_id"));
                                        }
                                        if (integralgoodlist.getJSONObject(i).has("num")) {
                                            order.setNum(integralgoodlist.getJSONObject(i).getInt("num"));
                                        }
                                        if (integralgoodlist.getJSONObject(i).has("status")) {
                                            order.setStatus(integralgoodlist.getJSONObject(i).getInt("status"));
                                        }
                                        if (integralgoodlist.getJSONObject(i).has("total_price")) {
                                            order.setTotal_price(integralgoodlist.getJSONObject(i).getDouble("total_price"));
                                        }
                                        if (integralgoodlist.getJSONObject(i).has("total_integral")) {
                                            order.setTotal_integral(integralgoodlist.getJSONObject(i).getInt("total_integral"));
                                        }
                                        if (integralgoodlist.getJSONObject(i).has("integral_postage")) {
                                            order.setIntegral_postage(integralgoodlist.getJSONObject(i).getInt("integral_postage"));
                                        }
                                        if (integralgoodlist.getJSONObject(i).has("postage")) {
                                            order.setPostage(integralgoodlist.getJSONObject(i).getDouble("postage"));
                                        }
                                        if (integralgoodlist.getJSONObject(i).has("order_type")) {
                                            order.setOrder_type(integralgoodlist.getJSONObject(i).getInt("order_type"));
                                        }
                                        // Orders are added in server order, so row position equals
                                        // list index, which the click handler relies on.
                                        orders.add(order);

                                    }

                                    // A new adapter per response, built over this response's list
                                    // and given the ListView.
                                    adapter = new OrderListViewAdapter
                                            (
                                                    MyOrderActivity.this,
                                                    orders,
                                                    lsv
                                            );

                                    lsv.setAdapter(adapter);
                                }
                            } else {
                                toast("服务器繁忙");
                            }
                        } catch (JSONException e) {
                            // Parse failures are only printed to the stack trace, and the user
                            // sees no message.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView() {
        headerView = findViewById(R.id.headerview);
        lsv = (ListView) findViewById(R.id.lsv_order);
        // Row clicks turn the clicked position into an index into orders.
        lsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyOrderActivity.this, MyOrderDetailActivity.class);
                // The detail screen reads this as an int with default 0 and only loads when it is
                // above 0.
                intent.putExtra("ioId", orders.get(position).getIo_id());
                startActivity(intent);
            }
        });
    }

    private void initHeaderView() {
        // Centered title plus a left back image that simply finishes this screen.
        setHeaderTitle(headerView, "订单", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyOrderActivity.this.finish();
            }
        });
    }
}
