/*
 * Shows a paged list of system messages. A background thread posts the current page number, parses
 * the sysMsgs array into the shared buffer list, and signals the main-thread handler, which
 * appends that buffer to msgs and refreshes the adapter. Reaching the last row requests the next
 * page while isUpload is true; a page shorter than 10 rows clears isUpload and stops further
 * loading. Glide image requests pause while the list is scrolling.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.adapter.SystemMsgAdapter;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.SystemMsg;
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

public class SystemNotificationActivity extends BaseActivity {
    private View headerView;//标题栏
    private ListView listView;
    private static final String TAG = "SystemNotificationActiv";
    /**
     * Everything shown so far. The adapter holds this same list, so it is only ever appended to,
     * never replaced.
     */
    List<SystemMsg> msgs;
    /**
     * Buffer for the latest page only; cleared and filled on the worker thread, then copied into
     * msgs on the main thread.
     */
    List<SystemMsg> list;
    SystemMsgAdapter adapter;
    /**
     * 1-based page number sent in the request; raised by one before each further load.
     */
    private int page;
    /**
     * Created on the main thread during construction, so handleMessage runs there and may touch
     * msgs and the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 100:
                    Log.i("TAG", "获取成功！");
                    // A full page of 10 may mean more rows follow, so isUpload re-enables loading.
                    // A 7-row page leaves it false, and the scroll listener stops requesting.
                    if (list.size()<10){
                        msgs.addAll(list);
                        isUpload = false;
                        adapter.notifyDataSetChanged();
                    }else {
                        msgs.addAll(list);
                        isUpload = true;
                        adapter.notifyDataSetChanged();
                    }


                    break;
                // Only 100 and 200 are handled here; a 300 message reaches no case and changes
                // nothing.
                case SENDVERIFICATION_FAILED:
                    Log.i("TAG", "获取失败！");
                    break;
            }
        }
    };
    /**
     * Gate for loading the next page. It is true only after a full page arrives and is cleared
     * before each request, so repeated onScroll calls start a single load.
     */
    private boolean isUpload =false;//是否加载
    private static final int SENDVERIFICATION_FAILED = 200;
    private static final int WEBCONNECTION_FAILED = 300;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notification);
        initIntent();
        // initView must run before initDataPost, because the worker thread uses the page, list and
        // adapter created there.
        initView();
        initHeaderView();
        initDataPost();
        setAdapter();
    }

    /**
     * 从网络获取数据
     */

    private void initDataPost() {
        // Network I/O cannot run on the main thread, so each request gets its own new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getSysMsg();
            }
        }).start();
    }

    /**
     * listView设置适配器
     */
    private void setAdapter() {
        listView.setAdapter(adapter);
    }


    private void initView() {
        page = 1;
        headerView = findViewById(R.id.headerview);
        listView = (ListView) findViewById(R.id.lsv_system_msg);
        msgs = new ArrayList<>();
        list = new ArrayList<>();
        adapter = new SystemMsgAdapter(this, msgs,listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 停止滚动时恢复图片加载，滚动时暂停
                if (scrollState == SCROLL_STATE_IDLE) {
                    Glide.with(SystemNotificationActivity.this).resumeRequests();
                } else {
                    Glide.with(SystemNotificationActivity.this).pauseRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.i(TAG, "onScroll");
                Log.i(TAG, "firstVisibleItem" + firstVisibleItem);
                Log.i(TAG, "visibleItemCount" + visibleItemCount);
                Log.i(TAG, "totalItemCount" + totalItemCount);
                Log.i(TAG, "friends.size()" + msgs.size());
                // True when the last row is visible. totalItemCount > 1 keeps it from firing on an
                // empty or single-row list; onScroll fires repeatedly, which is why isUpload gates
                // the load.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 1) {
                    Log.i(TAG, "onScroll.滚动到最后一行");
                    Log.d(TAG, "onScroll: msgs.size()" + msgs.size());
                    // A count of at least 10 that is not a multiple of 10, such as 23, means the
                    // last page was short, so everything is loaded. A count of 20 goes on to the
                    // isUpload check.
                    if (msgs.size() >= 10 && msgs.size() % 10 > 0) {
                        Log.d(TAG, "onScroll: 已经加载完毕了");
                        isUpload = false;
                    } else {
                        if (isUpload) {
                            page ++;
                            Log.d(TAG, "onScroll: 继续加载");
                            Log.d(TAG, "onScroll: page" + page);
                            getMoreSearchInfoPost();
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears isUpload before starting, so more onScroll calls during this request do not start
     * another.
     */
    private void getMoreSearchInfoPost() {
        isUpload = false;
        initDataPost();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            if ("SystemMsg".equals(intent.getAction())) {

            }
        }
    }


    private void initHeaderView() {
        setHeaderTitle(headerView, "系统通知", ActionBarConstant.Position.CENTER);
        // The back icon's listener is attached to the left header layout and closes the screen.
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }


    /**
     * Runs on the worker thread. It sends the page and a fixed 10 rows as a form field named
     * jsonString and reads the whole response. Only when HTTP 200, an available network and a
     * status string of "200" all hold does it refill list and post 100. HTTP or network failure
     * posts 300, and any other status posts 200. Exceptions are only printed, so no message is
     * posted in that case.
     */
    private void getSysMsg() {
        try {
            URL url = new URL("http://203.0.113.10:8080/IntegralShop/msg/getSysMsgsForClient");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            // Keys are written unquoted; page 2 gives jsonString={platform:2,page:2,rows:10}. The
            // 10 rows must match the page-size checks in the handler and the scroll listener.
            String params = "jsonString={platform:2,page:" + page + ",rows:10}";
            Log.i("TAG", "params=" + params);
            os.write(params.getBytes("utf-8"));// 写入参数到请求中
            os.flush();
            InputStream is = conn.getInputStream();
            //将输入流转换为字符串
            String result = HttpRequestUtil.streamToStr(is);
            Log.i("TAG", "conn=" + conn.getResponseCode());
            Log.i("TAG", "result=" + result);
            if (conn.getResponseCode() == 200) {
                if (NetUtil.isNetworkAvailable(this)) {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("status").equals("200")) {
                        JSONObject data = object.getJSONObject("data");
                        Log.i("TAG", "data=" + data);
                        // Clearing first means list holds only this page when the handler copies
                        // it.
                        list.clear();
                        // Without sysMsgs the buffer stays empty but 100 is still posted, and a
                        // size of 0 then stops further loading.
                        if (data.has("sysMsgs")) {
                            JSONArray sysMsgArray = data.getJSONArray("sysMsgs");
                            for (int i = 0; i < sysMsgArray.length(); i++) {
                                SystemMsg sysMsg = new SystemMsg();
                                // Each field is optional; a missing key leaves that SystemMsg
                                // field unset.
                                if (sysMsgArray.getJSONObject(i).has("mid")) {
                                    sysMsg.setMid(sysMsgArray.getJSONObject(i).getInt("mid"));
                                }
                                if (sysMsgArray.getJSONObject(i).has("content")) {
                                    sysMsg.setContent(sysMsgArray.getJSONObject(i).getString("content"));
                                }
                                if (sysMsgArray.getJSONObject(i).has("title")) {
                                    sysMsg.setTitle(sysMsgArray.getJSONObject(i).getString("title"));
                                }
                                if (sysMsgArray.getJSONObject(i).has("crtime")) {
                                    sysMsg.setCrtime(sysMsgArray.getJSONObject(i).getString("crtime"));
                                }
                                list.add(sysMsg);
                            }
                        }
                        Log.i("TAG", "msgs=" + msgs.toString());
                        handler.sendEmptyMessage(100);
                        Log.i("TAG", "handler");
                    } else {
                        handler.sendEmptyMessage(SENDVERIFICATION_FAILED);
                    }

                } else {
                    handler.sendEmptyMessage(WEBCONNECTION_FAILED);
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
