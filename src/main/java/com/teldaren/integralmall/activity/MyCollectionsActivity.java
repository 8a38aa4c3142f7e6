/*
 * Shows the signed-in user's saved businesses in a list and lets the user delete one through a
 * long-press context menu. onCreate starts an asynchronous POST that loads the list, then builds
 * the ListView, adapter and header. The response handler later refills the shared collections list
 * and refreshes adapter, both of which initView creates. Tapping a row opens
 * QualityBusinessActivity for that row's business_id. Deleting asks for confirmation, sends a
 * second POST, and removes the row only when the server answers with status "200".
 */
package com.teldaren.integralmall.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.adapter.CollectionListViewAdapter;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.Collection;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏界面
 */
public class MyCollectionsActivity extends BaseActivity {
    private ListView lsv;
    private View headerView;
    /**
     * The adapter is given this list object, and both the load and delete handlers change it in
     * place and then call adapter.notifyDataSetChanged() so the ListView redraws from it.
     */
    List<Collection> collections;
    CollectionListViewAdapter adapter;
    private static final String TAG = "MyCollectionsActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collections);
        // This only starts the request, so it can come before initView; the response handler uses
        // collections and adapter, which initView assigns in this same onCreate.
        initPost();
        initView();
        initHeaderView();
        setAdapter();
    }

    /**
     * The body is one form field, jsonString, built by string concatenation: for user id 42 it is
     * {uid:"42"}. The reply is read as an object with a string status and data.list as an array of
     * saved businesses.
     */
    private void initPost() {
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/business/myCollects")
                .addParams("jsonString", "{uid:\""+ MyApplication.user.getUserId()+"\"}")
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
                            // A missing status, data or list, or a field of the wrong type, throws
                            // JSONException, which is caught below. That skips the remaining rows
                            // and the adapter refresh.
                            JSONObject obj = new JSONObject(response);
                            if (obj.has("info")) {
                                obj.getString("info");
                            }
                            String status = obj.getString("status");
                            if (status.equals("200")) {
                                JSONArray integralgoodlist = obj.getJSONObject("data").getJSONArray("list");
                                // Clearing first makes each successful reply replace the rows
                                // instead of appending to them, so loading again does not
                                // duplicate entries.
                                collections.clear();
                                for (int j = 0; j < integralgoodlist.length(); j++) {
                                    // Each key is copied only when it is present, so an absent key
                                    // leaves that Collection field unset. collect_id, star_level
                                    // and business_id are read with getInt, so a non-numeric value
                                    // throws JSONException.
                                    Collection good = new Collection();
                                    if (integralgoodlist.getJSONObject(j).has("bp_url")) {
                                        good.setCover(integralgoodlist.getJSONObject(j).getString("bp_url"));
                                    }
                                    if (integralgoodlist.getJSONObject(j).has("address")) {
                                        good.setAddress(integralgoodlist.getJSONObject(j).getString("address"));
                                    }
                                    if (integralgoodlist.getJSONObject(j).has("collect_id")) {
                                        good.setCollect_id(integralgoodlist.getJSONObject(j).getInt("collect_id"));
                                    }
                                    if (integralgoodlist.getJSONObject(j).has("crtime")) {
                                        good.setCrtime(integralgoodlist.getJSONObject(j).getString("crtime"));
                                    }
                                    if (integralgoodlist.getJSONObject(j).has("name")) {
                                        good.setName(integralgoodlist.getJSONObject(j).getString("name"));
                                    }
                                    if (integralgoodlist.getJSONObject(j).has("star_level")) {
                                        good.setStar_level(integralgoodlist.getJSONObject(j).getInt("star_level"));
                                    }
                                    if (integralgoodlist.getJSONObject(j).has("tel")) {
                                        good.setTel(integralgoodlist.getJSONObject(j).getString("tel"));
                                    }if (integralgoodlist.getJSONObject(j).has("business_id")) {
                                        good.setBusiness_id(integralgoodlist.getJSONObject(j).getInt("business_id"));
                                    }
                                    collections.add(good);
                                }
                                Log.d(TAG, "switchIntegralGoodSort.goods: " + collections.toString());
                                // An empty list still counts as success: the toast invites the
                                // user to save businesses, and the refresh below clears any rows
                                // shown before.
                                if (collections.size() == 0) {
                                    toast("暂无收藏，快去收藏自己喜欢的店家吧！");
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // Any status other than the exact string "200" shows only a
                                // busy-server toast and leaves the current rows unchanged.
                                toast("服务器繁忙");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                });
    }

    private void initView() {
        headerView = findViewById(R.id.headerview);
        lsv = (ListView) findViewById(R.id.lsv_collection);
        collections = new ArrayList<>();
        adapter = new CollectionListViewAdapter(this, collections, lsv);
        lsv.setAdapter(adapter);
        // After registration, a long press on a row calls onCreateContextMenu and then, when the
        // entry is chosen, onContextItemSelected with that row's position.
        registerForContextMenu(lsv);
        lsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCollectionsActivity.this, QualityBusinessActivity.class);
                // The clicked position is used directly as an index into collections to find the
                // business to open.
                intent.putExtra("businessId",collections.get(position).getBusiness_id());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu has a single entry, so any selected item means delete; the menu info carries
        // the index of the long-pressed row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        deleteCollection(position);
        return super.onContextItemSelected(item);
    }

    /**
     * position is captured when the dialog is built and is reused unchanged both for the request
     * body and for the removal in the reply handler.
     */
    private void deleteCollection(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除收藏");
        builder.setMessage("确定要删除吗？一旦删除，不能恢复！");

        // With a null listener, the cancel button just dismisses the dialog and nothing is sent.
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The body names both the user and the saved entry; for user 42 and collect_id 7
                // it is {uid:"42",collectId:7}, with the id left unquoted.
                OkHttpUtils
                        .post()
                        .url("http://203.0.113.10:8080/IntegralShop/business/addOrDelBusinessCollect")
                        .addParams("jsonString", "{uid:\""+ MyApplication.user.getUserId()+"\",collectId:"+ collections.get(position).getCollect_id()+"}")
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
                                    JSONObject obj = new JSONObject(response);
                                    if (obj.has("info")) {
                                        obj.getString("info");
                                    }
                                    String status = obj.getString("status");

                                    Log.i("MyCollectionsActivity", "response=" + response);
                                    if (status.equals("200")) {
                                        // The row leaves the local list only after the server
                                        // confirms. A network error or any other status keeps it
                                        // on screen.
                                        collections.remove(position);
                                        adapter.notifyDataSetChanged();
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

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The item id is the ListView's id; onContextItemSelected ignores it and reads only the
        // row position.
        menu.add(0, v.getId(), 0, "删除");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "收藏", ActionBarConstant.Position.CENTER);
        // The left back image closes this screen with finish(), returning to whatever activity
        // opened it.
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Must run after initView, which assigns both lsv and adapter; before that, both are null.
     */
    private void setAdapter() {
        lsv.setAdapter(adapter);
    }
}
