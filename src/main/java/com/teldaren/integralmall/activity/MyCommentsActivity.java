/*
 * Shows the signed-in user's comments on businesses in a list and lets the user delete one through
 * a long-press context menu. onCreate starts an asynchronous POST for the comments, then builds
 * the list, header and adapter. The response handler later refills the shared comments list and
 * refreshes adapter. Tapping a row opens QualityBusinessActivity for the business the comment
 * belongs to. Deleting asks for confirmation, posts the comment's cid, and removes the row only
 * when the server replies with status "200".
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
import com.teldaren.integralmall.adapter.CommentListViewAdapter;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.Comment;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评论界面
 */
public class MyCommentsActivity extends BaseActivity {
    private ListView lsv;
    private View headerView;
    /**
     * The adapter is given this list object, and both the load and delete handlers change it in
     * place and then call adapter.notifyDataSetChanged() so the ListView redraws from it.
     */
    List<Comment> comments;
    CommentListViewAdapter adapter;

    private static final String TAG = "MyCommentsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comments);
        // This only starts the request, so it can come before initView; the response handler uses
        // comments and adapter, which initView assigns in this same onCreate.
        initPost();
        initView();
        initHeaderView();
        // Here this is the only place the adapter is attached to the ListView, so it has to follow
        // initView, which creates both.
        setAdapter();
    }

    /**
     * The body is one form field, jsonString, built by concatenation: for user id 42 it is
     * {uid:"42"}. The reply is read as an object with a string status and data.list as an array of
     * comments.
     */
    private void initPost() {
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/business/getBusinessComments")
                .addParams("jsonString", "{uid:\""+MyApplication.user.getUserId()+"\"}")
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
                            // A missing status, data or list, or a wrong-typed field, throws
                            // JSONException, which is caught below. That skips the remaining rows
                            // and the adapter refresh.
                            JSONObject obj = new JSONObject(response);
                            if (obj.has("info")) {
                                obj.getString("info");
                            }
                            String status = obj.getString("status");
                            Log.i("MyCommentsActivity", "response=" + response);
                            if (status.equals("200")) {
                                JSONArray integralgoodlist = obj.getJSONObject("data").getJSONArray("list");
                                // Clearing before filling makes every successful reply replace the
                                // rows rather than add to them.
                                comments.clear();
                                for (int j = 0; j < integralgoodlist.length(); j++) {
                                    // Each key is copied only if present, so an absent key leaves
                                    // that Comment field unset. cid, business_id and star_level
                                    // are read with getInt, so a non-numeric value throws. The
                                    // merchant's reply text arrives as reply_content but is stored
                                    // through setReply.
                                    Comment good = new Comment();
                                    if (integralgoodlist.getJSONObject(j).has("cover")) {
                                        good.setCover(integralgoodlist.getJSONObject(j).getString("cover"));
                                    }
                                    if (integralgoodlist.getJSONObject(j).has("portrait")) {
                                        good.setPortrait(integralgoodlist.getJSONObject(j).getString("portrait"));
                                    }
                                    if (integralgoodlist.getJSONObject(j).has("content")) {
                                        good.setContent(integralgoodlist.getJSONObject(j).getString("content"));
                                    }
                                    if (integralgoodlist.getJSONObject(j).has("address")) {
                                        good.setAddress(integralgoodlist.getJSONObject(j).getString("address"));
                                    }
                                    if (integralgoodlist.getJSONObject(j).has("cid")) {
                                        good.setCid(integralgoodlist.getJSONObject(j).getInt("cid"));
                                    }
                                    if (integralgoodlist.getJSONObject(j).has("business_id")) {
                                        good.setBusiness_id(integralgoodlist.getJSONObject(j).getInt("business_id"));
                                    }
                                    if (integralgoodlist.getJSONObject(j).has("crtime")) {
                                        good.setCrtime(integralgoodlist.getJSONObject(j).getString("crtime"));
                                    }
                                    if (integralgoodlist.getJSONObject(j).has("nick")) {
                                        good.setNick(integralgoodlist.getJSONObject(j).getString("nick"));
                                    }
                                    if (integralgoodlist.getJSONObject(j).has("name")) {
                                        good.setName(integralgoodlist.getJSONObject(j).getString("name"));
                                    }
                                    if (integralgoodlist.getJSONObject(j).has("star_level")) {
                                        good.setStar_level(integralgoodlist.getJSONObject(j).getInt("star_level"));
                                    }
                                    if (integralgoodlist.getJSONObject(j).has("tel")) {
                                        good.setTel(integralgoodlist.getJSONObject(j).getString("tel"));
                                    }
                                    if (integralgoodlist.getJSONObject(j).has("reply_content")) {
                                        good.setReply(integralgoodlist.getJSONObject(j).getString("reply_content"));
                                    }
                                    comments.add(good);
                                }
                                Log.d(TAG, "switchIntegralGoodSort.goods: " + comments.toString());
                                // An empty list still counts as success: the toast prompts the
                                // user to write a review, and the refresh below clears any rows
                                // shown before.
                                if (comments.size() == 0) {
                                    toast("暂时没有任何评价，赶快去评价吧!");
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // Any status other than the exact string "200" shows only a
                                // busy-server toast and keeps the rows already shown.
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
        lsv = (ListView) findViewById(R.id.lsv_comment);
        comments = new ArrayList<>();
        // The adapter is created here but is only attached to lsv later, in setAdapter.
        adapter = new CommentListViewAdapter(this, comments, lsv);
        // After registration, a long press on a row calls onCreateContextMenu and then, when the
        // entry is chosen, onContextItemSelected with that row's position.
        registerForContextMenu(lsv);
        lsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCommentsActivity.this, QualityBusinessActivity.class);
                // The clicked position is used directly as an index into comments, and it opens
                // the business the comment was written about, not the comment itself.
                intent.putExtra("businessId",comments.get(position).getBusiness_id());
                startActivity(intent);

            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu has a single entry, so any selected item means delete; the menu info holds the
        // index of the long-pressed row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        deleteCollection(position);
        return super.onContextItemSelected(item);
    }


    /**
     * Deletes a comment despite the method name. position is captured when the dialog is built and
     * reused unchanged for both the request body and the removal in the reply handler.
     */
    private void deleteCollection(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除点评");
        builder.setMessage("确定要删除吗？一旦删除，不能恢复！");

        // With a null listener, the cancel button just dismisses the dialog and nothing is sent.
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OkHttpUtils
                        .post()
                        .url("http://203.0.113.10:8080/IntegralShop/business/addOrDelBusinessComment")
                        .addParams("jsonString", "{cid:" + comments.get(position).getCid()+"}")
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

                                    Log.i("MyCommentsActivity", "response=" + response);
                                    if (status.equals("200")) {
                                        // The row is removed locally only after the server
                                        // confirms. A network error or any other status leaves it
                                        // on screen.
                                        comments.remove(position);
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
        // The item id is the ListView's id; onContextItemSelected ignores it and uses only the row
        // position.
        menu.add(0, v.getId(), 0, "删除");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "评论", ActionBarConstant.Position.CENTER);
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
     * Attaches the adapter built in initView. Until this runs, the ListView has no adapter and
     * shows no rows.
     */
    private void setAdapter() {
        lsv.setAdapter(adapter);
    }

}
