/*
 * Shows the signed-in user's recommended businesses and a summary of the user's own record.
 * initView creates the list, the adapter and the summary TextViews. initPost then requests page 1,
 * up to 40 rows with status 2, refills the list from data.list, fills the summary from data.myInfo
 * and notifies the adapter. The adapter holds the same recommends object, so rows are replaced in
 * place rather than by assigning a new list.
 */
package com.teldaren.integralmall.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.adapter.RecommendListViewAdapter;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.Recommend;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendBusinessActivity extends BaseActivity {

    private static final String TAG = "RecommendBusinessActi";
    ListView listView;
    RecommendListViewAdapter commAdapter;
    /**
     * Backing list shared with commAdapter; it must exist before the response callback runs, which
     * initView ensures by running first.
     */
    List<Recommend> recommends;

    private View headerView;

    private TextView tvBusinessName,tvRecommend,tvCount,tvTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_business);
        initView();
        initHeaderView();
        initPost();
    }

    /**
     * Responses with a status other than "200", or network errors, show a busy toast; malformed
     * JSON is only printed.
     */
    private void initPost() {
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/main/myRecommendUB")
                .addParams("jsonString", "{uid:\"" + MyApplication.user.getUserId() + "\",status:2,page:1,rows:40}")
                .build()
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
                            if (object.has("info")) {
                                object.getString("info");
                            }
                            String status = object.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {
                                JSONObject data = object.getJSONObject("data");
                                if (data.has("list")) {
                                    JSONArray jsoncomments = data.getJSONArray("list");
                                    // Cleared only when data.list is present, so a response
                                    // without it keeps the previous rows.
                                    recommends.clear();
                                    for (int i = 0; i < jsoncomments.length(); i++) {
                                        Recommend comment = new Recommend();
                                        // A missing name or register_dt leaves that field unset,
                                        // while a missing price becomes 0.
                                        if (jsoncomments.getJSONObject(i).has("name")) {
                                            comment.setNick(jsoncomments.getJSONObject(i).getString("name"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("register_dt")) {
                                            comment.setRegister_dt(jsoncomments.getJSONObject(i).getString("register_dt"));
                                        }
                                        if (jsoncomments.getJSONObject(i).has("price")) {
                                            // Read with getInt, so a fractional price such as 12.5
                                            // is stored as 12.
                                            comment.setPrice(jsoncomments.getJSONObject(i).getInt("price"));
                                        }else {
                                            comment.setPrice(0);
                                        }
                                        recommends.add(comment);
                                    }


                                }

                                if (data.has("myInfo")) {
                                    JSONObject myInfo = data.getJSONObject("myInfo");
                                    if (myInfo.has("nick")) {
                                        tvBusinessName.setText(myInfo.getString("nick"));

                                    }
                                    if (myInfo.has("referrer_nick")) {
                                        tvRecommend.setText("推荐人: "+myInfo.getString("referrer_nick"));

                                    }
                                    if (myInfo.has("register_dt")) {
                                        // Keeps only the first ten characters, so a value shaped
                                        // like yyyy-MM-dd HH:mm:ss is shown as yyyy-MM-dd.
                                        tvTime.setText(myInfo.getString("register_dt").substring(0,10));

                                    }
                                    if (myInfo.has("business_count")) {
                                        tvCount.setText(myInfo.getString("business_count")+"人");

                                    }
                                }
                                // Runs for every status "200" response, whether or not the list
                                // was refilled.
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
        headerView=findViewById(R.id.headerview);
        View decorView = getWindow().getDecorView();
        listView = (ListView) find(decorView, R.id.lsv_recommendBusiness);
        recommends=new ArrayList<Recommend>();
        // The adapter receives the same list instance that initPost later clears and refills.
        commAdapter=new RecommendListViewAdapter(this,recommends,listView);


        listView.setAdapter(commAdapter);
        tvBusinessName= (TextView) find(decorView, R.id.tv_recommend_recommendBusiness);
        tvRecommend= (TextView) find(decorView, R.id.tv_recommend_recommend);
        tvCount= (TextView) find(decorView, R.id.tv_recommend_count);
        tvTime= (TextView) find(decorView, R.id.tv_recommend_time);

    }

    /**
     * Sets the centred title and a left back image that finishes the activity.
     */
    private void initHeaderView() {
        setHeaderTitle(headerView,"推荐商家", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
