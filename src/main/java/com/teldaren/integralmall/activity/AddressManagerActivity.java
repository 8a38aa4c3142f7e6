/*
 * Shows the signed-in user's delivery addresses in a list and lets entries be reloaded, deleted or
 * made the default, each through an HTTP form POST run on a new background thread. onCreate wires
 * the views and adapter once, and onResume starts a full reload every time the screen returns to
 * the front, so coming back from the new-address screen refreshes the list. Worker threads never
 * touch views. They parse the reply and post a message whose what code gives the outcome, and the
 * main-thread handler copies any attached list into the shared addresses list and redraws the
 * adapter. Setting a default chains two requests: the accepted update (400) starts a second
 * reload, and its reply (402) also hides the progress layout.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.adapter.AddressAdapter;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.Address;
import com.teldaren.integralmall.utils.HttpRequestUtil;
import com.teldaren.integralmall.utils.NetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressManagerActivity extends BaseActivity {
    private static final String TAG = "AddressManagerActivity";
    /**
     * Header bar that BaseActivity's setHeaderTitle and setHeaderImage fill in.
     */
    private View headerView;
    private LinearLayout layout_create;
    /**
     * Made visible when a set-default request starts, and hidden again by the 402, 100 or 101
     * messages.
     */
    private RelativeLayout layout_success;
    private ListView lsv_address_list;
    private AddressAdapter adapter;
    /**
     * The one list instance the adapter reads; it is only cleared and refilled, never replaced, so
     * notifyDataSetChanged shows its changes, and it is changed only on the main thread inside the
     * handler.
     */
    private List<Address> addresses;
    /**
     * Used here only to read the token sent with a delete request.
     */
    MyApplication app;
    // 请求成功
    private static final int SENDVERIFICATION_SUCCESS = 200;
    // 请求失败
    private static final int SENDVERIFICATION_FAILED = 100;
    // 服务器异常
    private static final int WEBCONNECTION_FAILED = 101;

    /**
     * Message codes used: 200 means a full load finished, 100 means the server status was not
     * "200", 101 means an HTTP or network failure, 400 means the set-default was accepted, 402
     * means the reload after a set-default finished, and 600 means the delete was accepted.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) { // a list loaded on a background thread is put in here, on the main thread
                // msg.obj is null for empty messages and when a reply had no "list" key, so in
                // those cases the current entries are kept as they are.
                addresses.clear();
                addresses.addAll((List<Address>) msg.obj);
            }
            switch (msg.what) {
                case SENDVERIFICATION_SUCCESS:
                    Log.i(TAG, "获取成功！");
                    Log.d(TAG, "addresses.toString(): " + addresses.toString());
                    adapter.notifyDataSetChanged();
                    break;
                case SENDVERIFICATION_FAILED:
                    Toast.makeText(AddressManagerActivity.this, "服务器繁忙", Toast.LENGTH_SHORT).show();
                    layout_success.setVisibility(View.GONE);
                    break;
                case WEBCONNECTION_FAILED:
                    Toast.makeText(AddressManagerActivity.this, "网络异常，请连接网络后继续使用", Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "ServerError");
                    layout_success.setVisibility(View.GONE);
                    break;
                // Sent by setDefalut; the follow-up reload runs on a new thread because this
                // handler runs on the main thread, where Android forbids network calls.
                case 400:
                    Log.i(TAG, "设置默认地址成功！");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getNewAllAddress();
                        }
                    }).start();
                    break;
                // Reply to the reload started by case 400; the list was already refilled above, so
                // only the progress layout and the redraw remain.
                case 402:
                    Log.i(TAG, "设置默认地址获取所有地址成功！");
                    layout_success.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    break;
                // Sent by delAdd; this only redraws the adapter and starts no reload, so the list
                // shows the entries it already holds.
                case 600:
                    Log.i(TAG, "删除地址成功！");
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manager);

        initView();
        initHeaderView();
        setAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initPost();
    }

    /**
     * Public so that other code, such as the adapter, can ask for a reload; the result arrives as
     * message 200, 100 or 101.
     */
    public void initPost() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAllAddress();
            }
        }).start();
    }

    /**
     * The adapter is built over the same addresses instance that the handler later refills, which
     * is what lets later redraws show new data.
     */
    private void initView() {
        app = new MyApplication();
        headerView = findViewById(R.id.headerview);
        layout_create = (LinearLayout) findViewById(R.id.layout_address_create);
        layout_success = (RelativeLayout) findViewById(R.id.layout_success);
        lsv_address_list = (ListView) findViewById(R.id.listview_address_manager);
        addresses = new ArrayList<Address>();
        adapter = new AddressAdapter(addresses, this);
    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "地址管理", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only the create-address layout id is handled; clicks from any other view id do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_address_create:
                createAddress();
                break;
        }
    }

    private void createAddress() {
        startActivity(new Intent(this, NewAddressActivity.class));
    }

    /**
     * Appends the Address found under the "address" serializable extra and redraws immediately,
     * without a server round trip.
     */
    private void getAddress(Intent data) {
        Address address = (Address) data.getSerializableExtra("address");
        addresses.add(address);
        adapter.notifyDataSetChanged();

    }

    private void setAdapter() {
        lsv_address_list.setAdapter(adapter);
    }

    /**
     * Takes the aid of the row to delete; the request runs off the main thread and reports back as
     * message 600, 100 or 101.
     */
    public void initPostForDeleteAdd(final String aid) {
        Log.i(TAG, "开始删除");
        new Thread(new Runnable() {
            @Override
            public void run() {
                delAdd(aid);
            }
        }).start();
    }

    /**
     * The progress layout is shown before the thread starts, so it is already visible during the
     * request until a 402, 100 or 101 message hides it.
     */
    public void initPostForSetDefalut(final String aid) {
        Log.i(TAG, "开始设置默认");
        layout_success.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                setDefalut(aid);
            }
        }).start();
    }

    /**
     * Sends aid, uid and token as one form field named jsonString and reads a JSON reply with a
     * "status" field; IO and JSON exceptions are only printed, so no message reaches the handler
     * in those cases.
     */
    private void delAdd(String aid) {
        try {

            URL url = new URL("http://203.0.113.10:8080/IntegralShop/shop/delAddress");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream os = conn.getOutputStream();

            // aid goes in without quotes, while uid and token go in single quotes; for example,
            // aid 12 and uid u1 give jsonString={aid:12,uid:'u1',token:'…'}.
            String params = "jsonString={" + "aid:" + aid + "," + "uid:'" + MyApplication.user.getUserId() + "'," +
                    "token:" + "'" + app.getToken() + "'" + "}";
            // the token is kept out of the log
            Log.i(TAG, "aid=" + aid);

            os.write(params.getBytes("utf-8"));
            os.flush();
            // getInputStream sends the written body and blocks until the reply arrives; an HTTP
            // error status makes it throw IOException, which skips the branches below.
            InputStream is = conn.getInputStream();
            String result = HttpRequestUtil.streamToStr(is);
            Log.i(TAG, "conn=" + conn.getResponseCode());
            Log.i(TAG, "result=" + result);
            // Both checks must pass to parse the reply; otherwise 101 is sent. The status is
            // compared as text, and getString also turns a numeric 200 into "200".
            if (conn.getResponseCode() == 200 && NetUtil.isNetworkAvailable(this)) {
                JSONObject jsonObject = new JSONObject(result);

                String status = jsonObject.getString("status");
                if (status.equals("200")) {
                    handler.sendEmptyMessage(600);
                } else {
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
     * Same request shape as delAdd but without the token; unlike delAdd, an IOException here also
     * sends 101, so the progress layout shown by initPostForSetDefalut is hidden again.
     */
    private void setDefalut(String aid) {
        try {

            URL url = new URL("http://203.0.113.10:8080/IntegralShop/shop/upDefaultAddress");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream os = conn.getOutputStream();

            // For example, aid 12 and uid u1 give jsonString={aid:12,uid:'u1'}.
            String params = "jsonString={" + "aid:" + aid + "," + "uid:'" + MyApplication.user.getUserId() + "'" + "}";
            Log.i(TAG, "params=" + params);

            os.write(params.getBytes("utf-8"));
            os.flush();
            InputStream is = conn.getInputStream();
            String result = HttpRequestUtil.streamToStr(is);
            Log.i(TAG, "conn=" + conn.getResponseCode());
            Log.i(TAG, "result=" + result);
            if (conn.getResponseCode() == 200 && NetUtil.isNetworkAvailable(this)) {
                JSONObject jsonObject = new JSONObject(result);

                String status = jsonObject.getString("status");
                if (status.equals("200")) {
                    handler.sendEmptyMessage(400);
                } else {
                    handler.sendEmptyMessage(SENDVERIFICATION_FAILED);
                }

            } else {
                handler.sendEmptyMessage(WEBCONNECTION_FAILED);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            handler.sendEmptyMessage(WEBCONNECTION_FAILED);
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the first page of at most 15 addresses, turns each entry of data.list into an
     * Address, and posts the result as message 200 with the list attached; runs only on a worker
     * thread.
     */
    private void getAllAddress() {
        try {

            URL url = new URL("http://203.0.113.10:8080/IntegralShop/shop/getReceiveAddress");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream os = conn.getOutputStream();

            String params = "jsonString={" + "" + "," + "uid:'" + MyApplication.user.getUserId() + "',page:" + 1 + "," + "rows:15" + "}";
            Log.i(TAG, "params=" + params);

            os.write(params.getBytes("utf-8"));
            os.flush();
            InputStream is = conn.getInputStream();
            String result = HttpRequestUtil.streamToStr(is);
            Log.i(TAG, "conn=" + conn.getResponseCode());
            Log.i(TAG, "result=" + result);
            if (conn.getResponseCode() == 200 && NetUtil.isNetworkAvailable(this)) {
                JSONObject jsonObject = new JSONObject(result);

                String status = jsonObject.getString("status");
                if (status.equals("200")) {
                    Log.i(TAG, "object=" + jsonObject);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    Log.i(TAG, "data=" + jsonObject1);
                    // Stays null when the reply's data has no "list" key, and the handler then
                    // keeps the entries it already shows; an empty array gives an empty list,
                    // which clears them.
                    List<Address> list = null;
                    if (jsonObject1.has("list")) {
                        JSONArray jsonArray = jsonObject1.getJSONArray("list");
                        list = new ArrayList<Address>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Address address = new Address();
                            // Each field is copied only when its key is present, so missing keys
                            // leave the Address defaults in place.
                            if (jsonArray.getJSONObject(i).has("aid")) {
                                address.setAid(jsonArray.getJSONObject(i).getString("aid"));
                            }
                            if (jsonArray.getJSONObject(i).has("uph")) {
                                address.setPhone(jsonArray.getJSONObject(i).getString("uph"));
                            }
                            if (jsonArray.getJSONObject(i).has("province_name")) {
                                address.setProvince_name(jsonArray.getJSONObject(i).getString("province_name"));
                            }
                            if (jsonArray.getJSONObject(i).has("city_name")) {
                                address.setCity_name(jsonArray.getJSONObject(i).getString("city_name"));
                            }
                            if (jsonArray.getJSONObject(i).has("town_name")) {
                                address.setTown_name(jsonArray.getJSONObject(i).getString("town_name"));
                            }
                            if (jsonArray.getJSONObject(i).has("detail_address")) {
                                address.setDetail_address(jsonArray.getJSONObject(i).getString("detail_address"));
                            }
                            if (jsonArray.getJSONObject(i).has("name")) {
                                address.setReceiveName(jsonArray.getJSONObject(i).getString("name"));
                            }
                            if (jsonArray.getJSONObject(i).has("is_default")) {
                                // Only the value 1 marks the default address; 0, 2 or any other
                                // number gives false, and a non-numeric value throws
                                // JSONException, which abandons the whole load.
                                address.setIs_default(jsonArray.getJSONObject(i).getInt("is_default")==1);
                            }
                            list.add(address);
                        }
                    }
                    // The list travels as msg.obj, so the shared addresses list is only changed
                    // later, on the main thread.
                    handler.obtainMessage(SENDVERIFICATION_SUCCESS, list).sendToTarget();
                } else {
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
     * Same request and parsing as getAllAddress, but it reports as 402 so the handler also hides
     * the progress layout; it is started only from the handler's 400 case, after a default was
     * set.
     */
    private void getNewAllAddress() {
        try {

            URL url = new URL("http://203.0.113.10:8080/IntegralShop/shop/getReceiveAddress");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream os = conn.getOutputStream();

            // For example, uid u1 gives jsonString={uid:'u1',page:1,rows:15}.
            String params = "jsonString={" + "uid:'" + MyApplication.user.getUserId() + "',page:" + 1 + "," + "rows:15" + "}";
            Log.i(TAG, "params=" + params);

            os.write(params.getBytes("utf-8"));
            os.flush();
            InputStream is = conn.getInputStream();
            String result = HttpRequestUtil.streamToStr(is);
            Log.i(TAG, "conn=" + conn.getResponseCode());
            Log.i(TAG, "result=" + result);
            if (conn.getResponseCode() == 200 && NetUtil.isNetworkAvailable(this)) {
                JSONObject jsonObject = new JSONObject(result);

                String status = jsonObject.getString("status");
                if (status.equals("200")) {
                    Log.i(TAG, "object=" + jsonObject);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    Log.i(TAG, "data=" + jsonObject1);
                    List<Address> list = null;
                    if (jsonObject1.has("list")) {
                        JSONArray jsonArray = jsonObject1.getJSONArray("list");
                        list = new ArrayList<Address>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Address address = new Address();
                            if (jsonArray.getJSONObject(i).has("aid")) {
                                address.setAid(jsonArray.getJSONObject(i).getString("aid"));
                            }
                            if (jsonArray.getJSONObject(i).has("uph")) {
                                address.setPhone(jsonArray.getJSONObject(i).getString("uph"));
                            }
                            if (jsonArray.getJSONObject(i).has("province_name")) {
                                address.setProvince_name(jsonArray.getJSONObject(i).getString("province_name"));
                            }
                            if (jsonArray.getJSONObject(i).has("city_name")) {
                                address.setCity_name(jsonArray.getJSONObject(i).getString("city_name"));
                            }
                            if (jsonArray.getJSONObject(i).has("town_name")) {
                                address.setTown_name(jsonArray.getJSONObject(i).getString("town_name"));
                            }
                            if (jsonArray.getJSONObject(i).has("detail_address")) {
                                address.setDetail_address(jsonArray.getJSONObject(i).getString("detail_address"));
                            }
                            if (jsonArray.getJSONObject(i).has("name")) {
                                address.setReceiveName(jsonArray.getJSONObject(i).getString("name"));
                            }
                            if (jsonArray.getJSONObject(i).has("is_default")) {
                                address.setIs_default(jsonArray.getJSONObject(i).getInt("is_default")==1);
                            }
                            list.add(address);
                        }
                    }
                    handler.obtainMessage(402, list).sendToTarget();
                } else {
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
}
