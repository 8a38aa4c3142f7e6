/*
 * Shows the reviews left on the signed-in user's business and lets the user reply to one of them.
 * onCreate builds the list first. initPost then asks the server for the user's business id, and
 * its success handler calls getMyBusinessComment to load the first batch into the shared comments
 * list that the adapter displays. Scrolling to the last row calls getMoreCommInfoPost for the next
 * page of ten. The scroll listener, both loaders and the handler share isLoading and page, so only
 * one page request runs at a time. A reply goes through addComment for the comment stored in
 * commentConfig by updateEditTextBodyVisible, and a successful reply reloads the whole list.
 */
package com.teldaren.integralmall.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.adapter.MyBusinessCommentAdapter;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.Comment;
import com.teldaren.integralmall.utils.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBusinessCommentActivity extends BaseActivity {
    /**
     * Message code posted to handler one second after a page of extra comments arrives; handling
     * it clears isLoading so the next scroll to the bottom can request another page.
     */
    private static final int DELAYLOADINGNEWDATA = 0x65;
    private static final String TAG = "MyBusinessCommentActivi";
    /**
     * Backing list shared with the adapter. getMyBusinessComment clears and refills it,
     * getMoreCommInfoPost appends to it, and each change is followed by notifyDataSetChanged.
     */
    List<Comment> comments;
    MyBusinessCommentAdapter commAdapter;
    ListView listView;
    private View headerView;
    /**
     * Reset to 1 when the first batch loads and raised before each more-request, so the first
     * extra request asks for page 2.
     */
    private int page;    //用来标示请求第几页
    /**
     * Stays 0 until initPost's response sets it; both comment requests send whatever value it
     * holds at that moment.
     */
    private int businessId = 0;

    //需要隐藏或者显示的view
    private RelativeLayout bodyLayout;
    private LinearLayout edittextbody;
    private EditText editText;
    private ImageView sendIv;

    /**
     * Set only by updateEditTextBodyVisible with a non-null argument; addComment reads its cid, so
     * a reply target must have been chosen before sending.
     */
    private Comment commentConfig;//被回复对象

    /**
     * True while a page request is pending or has just finished; the scroll listener checks it so
     * repeated onScroll calls at the bottom trigger only one request.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView looks up its views, and initView must create
        // comments and commAdapter before initPost's callback chain can fill them.
        setContentView(R.layout.activity_my_business_comment);
        initView();
        initPost();
        initHeaderView();
    }

    /**
     * Fetches the business owned by the current user. Only on status "200" does it store
     * business_id and chain to getMyBusinessComment; any other status or a network error shows a
     * busy toast.
     */
    private void initPost() {
        // The body is a single jsonString form field holding a hand-built object, with the user id
        // written as a quoted string.
        OkHttpUtils.post()//
                .url("http://203.0.113.10:8080/IntegralShop/business/getMyBussinessInfo")
                .addParams("jsonString", "{" +
                        "uid:\"" + MyApplication.user.getUserId() + "\"" +
                        "}")
                .build()//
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
                            String info = "";
                            if (object.has("info")) {
                                info = object.getString("info");
                            }
                            String status = object.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {
                                JSONObject data = object.getJSONObject("data");
                                businessId = data.getInt("business_id");
                                getMyBusinessComment();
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
     * Loads the business's comments as a fresh first page. On status "200" with a list present, it
     * empties comments, resets page to 1 and isLoading to false, then rebuilds every entry.
     */
    private void getMyBusinessComment() {
        Log.d(TAG, "getMyBusinessComment: businessId:" + businessId + ",uid:\"" + MyApplication.user.getUserId() + "\"");
        OkHttpUtils.post()//
                .url("http://203.0.113.10:8080/IntegralShop/business/getBusinessComments")
                .addParams("jsonString", "{businessId:" + businessId + "}")
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError: " + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse: " + response);

                        try {
                            JSONObject object = new JSONObject(response);
                            String info = "";
                            if (object.has("info")) {
                                info = object.getString("info");
                            }
                            String status = object.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {
                                JSONObject data = object.getJSONObject("data");
                                if (data.has("list")) {
                                    JSONArray jsoncomments = data.getJSONArray("list");
                                    // Clearing before adding makes this a full reload, which is
                                    // why addComment can call it after a reply without duplicating
                                    // rows.
                                    comments.clear();
                                    page = 1;
                                    isLoading = false;
                                    // Each field is copied only when its key is present, so absent
                                    // keys leave the Comment's defaults. A value that cannot be
                                    // converted throws and ends the loop, keeping the entries
                                    // added so far.
                                    for (int i = 0; i < jsoncomments.length(); i++) {
                                        Comment comment = new Comment();
                                        if (jsoncomments.getJSONObject(i).has("content")) {
                                            comment.setContent(jsoncomments.getJSONObject(i).getString("content"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("uid")) {
                                            comment.setUid(jsoncomments.getJSONObject(i).getString("uid"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("nick")) {
                                            comment.setNick(jsoncomments.getJSONObject(i).getString("nick"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("crtime")) {
                                            comment.setCrtime(jsoncomments.getJSONObject(i).getString("crtime"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("cid")) {
                                            comment.setCid(jsoncomments.getJSONObject(i).getInt("cid"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("star_level")) {
                                            comment.setStar_level(jsoncomments.getJSONObject(i).getInt("star_level"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("reply_content")) {
                                            comment.setReply(jsoncomments.getJSONObject(i).getString("reply_content"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("portrait")) {
                                            comment.setPortrait(jsoncomments.getJSONObject(i).getString("portrait"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("per_capita")) {
                                            comment.setPer_capita(jsoncomments.getJSONObject(i).getDouble("per_capita"));
                                        }
                                        comments.add(comment);
                                    }
                                }
                                // Runs even when data has no list, so the view re-renders with the
                                // unchanged comments.
                                commAdapter.notifyDataSetChanged();
                            } else {
                                toast("服务器繁忙");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    private void initView() {
        View contentView = getWindow().getDecorView();
        headerView = findViewById(R.id.headerview);

        listView = find(contentView, R.id.lsv_mybusinesscomment);
        comments = new ArrayList<>();
        // The adapter holds this same list instance, so later clear and add calls on comments
        // appear after notifyDataSetChanged.
        commAdapter = new MyBusinessCommentAdapter(this, comments, listView);
        listView.setAdapter(commAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //当显示停止的时候，恢复图片加载
                    Glide.with(MyBusinessCommentActivity.this).resumeRequests();
                } else {
                    //当在显示过程中，暂停图片加载
                    Glide.with(MyBusinessCommentActivity.this).pauseRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                /*
                *   在这里进行资源的加载即可:firstVisibleItem 第一个可见的位置  visibleItemCount 可见的item数量   totalItemCount listview中Item总数
                * */
                Log.i(TAG, "onScroll");
                Log.i(TAG, "firstVisibleItem" + firstVisibleItem);
                Log.i(TAG, "visibleItemCount" + visibleItemCount);
                Log.i(TAG, "totalItemCount" + totalItemCount);
                Log.i(TAG, "friends.size()" + comments.size());
                // True when the last row is on screen, e.g. first 5 + visible 5 == total 10;
                // totalItemCount > 1 excludes an empty or one-row list.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 1) {
                    Log.i(TAG, "onScroll.滚动到最后一行");
                    if (!isLoading) {
                        // page is raised before the request so getMoreCommInfoPost sends the new
                        // value; right after the first batch it goes from 1 to 2.
                        page++;
                        isLoading = true;
                        // Treats a count that is at least 10 and not a multiple of 10 as a final
                        // short page: 23 comments stops here, while 20 requests page 3 and 7 also
                        // requests. In the stop branch isLoading stays true, so nothing more is
                        // requested until getMyBusinessComment reloads.
                        if (comments.size() >= 10 && comments.size() % 10 > 0) {
                            Log.d(TAG, "onScroll: 已经加载完毕了");
                        } else {
                            if (isLoading) {
                                Log.d(TAG, "onScroll: 继续加载");
                                getMoreCommInfoPost();

                            }
                        }
                    }

                }


            }
        });

        edittextbody = (LinearLayout) findViewById(R.id.editTextBodyLl);
        editText = (EditText) findViewById(R.id.circleEt);
        sendIv = (ImageView) findViewById(R.id.sendIv);

        // Empty or whitespace-only input only shows a toast. Otherwise the reply is sent and the
        // input bar hidden, and null is passed so commentConfig keeps its current target.
        sendIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送评论
                String content = editText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(MyBusinessCommentActivity.this, "评论内容不能为空...", Toast.LENGTH_SHORT).show();
                } else {
                    addComment(content);
                    //隐藏
                    updateEditTextBodyVisible(View.GONE, null);
                }
            }
        });
    }

    /**
     * Posts the reply for commentConfig's comment. On status "200" it shows a toast and reloads
     * the full list through getMyBusinessComment, so the new reply_content is shown.
     */
    private void addComment(String content) {
        Log.d(TAG, "addComment: cid:" + commentConfig.getCid() + ",content:\"" + content + "\"");
        // JSONObject.quote escapes quotes and backslashes in the typed text so it stays a valid
        // string inside the hand-built jsonString.
        OkHttpUtils.post()//
                .url("http://203.0.113.10:8080/IntegralShop/business/replyComment")
                .addParams("jsonString", "{" +
                        "cid:" + commentConfig.getCid() + "," +
                        "content:" + JSONObject.quote(content) +
                        "}")
                .build()//

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "transferAccounts.onError: " + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "transferAccounts.onResponse: " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String info = "";
                            if (object.has("info")) {
                                info = object.getString("info");
                            }
                            String status = object.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {
                                toast("回复成功");
                                getMyBusinessComment();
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
     * Requests the next page of up to ten comments for businessId using the current page, and
     * appends them to comments without clearing.
     */
    private void getMoreCommInfoPost() {
        OkHttpUtils.post()//
                .url("http://203.0.113.10:8080/IntegralShop/main/getBusinessMoreShopComms  ")
                .addParams("jsonString", "{" +
                        "businessId:" + businessId + "," +
                        "page:" + page + "," +
                        "rows:10" +
                        "}")
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "getBusinessMoreShopComms.onError: " + e);
                        // A failed request leaves isLoading true, since only the delayed handler
                        // message or a full reload clears it.
                        toast("服务器繁忙，请稍候加载");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "getBusinessMoreShopComms.onResponse: " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String info = "";
                            if (object.has("info")) {
                                info = object.getString("info");
                            }
                            String status = object.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {
                                JSONObject data = object.getJSONObject("data");
                                if (data.has("list")) {
                                    JSONArray jsoncomments = data.getJSONArray("list");
                                    for (int i = 0; i < jsoncomments.length(); i++) {
                                        Comment comment = new Comment();
                                        if (jsoncomments.getJSONObject(i).has("content")) {
                                            comment.setContent(jsoncomments.getJSONObject(i).getString("content"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("nick")) {
                                            comment.setNick(jsoncomments.getJSONObject(i).getString("nick"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("crtime")) {
                                            comment.setCrtime(jsoncomments.getJSONObject(i).getString("crtime"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("cid")) {
                                            comment.setCid(jsoncomments.getJSONObject(i).getInt("cid"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("star_level")) {
                                            comment.setStar_level(jsoncomments.getJSONObject(i).getInt("star_level"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("reply_content")) {
                                            comment.setReply(jsoncomments.getJSONObject(i).getString("reply_content"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("portrait")) {
                                            comment.setPortrait(jsoncomments.getJSONObject(i).getString("portrait"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("per_capita")) {
                                            comment.setPer_capita(jsoncomments.getJSONObject(i).getDouble("per_capita"));
                                        }
                                        comments.add(comment);
                                    }

                                    commAdapter.notifyDataSetChanged();
                                    // The one-second delay keeps isLoading true while the list
                                    // redraws, so onScroll calls during that time do not fire
                                    // another page request.
                                    handler.sendEmptyMessageDelayed(DELAYLOADINGNEWDATA, 1000);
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
     * Created during construction with the no-argument Handler constructor, so it runs on the main
     * thread's looper; it reacts only to DELAYLOADINGNEWDATA.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELAYLOADINGNEWDATA: {
                    isLoading = false;

                }
                break;

            }
        }
    };

    /**
     * Shows or hides the reply bar and the keyboard. A non-null comment becomes the reply target,
     * while null keeps the previous one. Other visibility values such as INVISIBLE change the bar
     * but leave the keyboard as it is.
     */
    public void updateEditTextBodyVisible(int visibility, Comment commentConfig) {
        if (null != commentConfig) {
            this.commentConfig = commentConfig;
        }
        edittextbody.setVisibility(visibility);

        if (View.VISIBLE == visibility) {
            editText.requestFocus();
            //弹出键盘
            CommonUtils.showSoftInput(editText.getContext(), editText);

        } else if (View.GONE == visibility) {
            //隐藏键盘
            CommonUtils.hideSoftInput(editText.getContext(), editText);
        }
    }

    /**
     * Sets the centred title and a left back image whose click closes this screen.
     */
    private void initHeaderView() {
        setHeaderTitle(headerView, "评价查看", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
