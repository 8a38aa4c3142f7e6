/*
 * Shows the current user's team summary. onCreate binds the views, sets up the title bar, then
 * posts the user id to the myTeam service. The response callback writes some labels (senior count,
 * consumer count, referrer, grade) straight from the JSON. It copies the other counts and the two
 * bonus prices into a Team object, which initData then renders. The four list rows open
 * RecommendConsumerActivity with a type code, and the card button opens CardActivity; initView
 * must run before initPost because the callback writes into the fields that initView assigns.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.Team;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:团队TAB
 *
 */
public class MyTeamActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MyTeamActivity";
    private Button btnMyteamCard;
    private View headerView;
    private TextView tvRecommendConsumer;
    private TextView tvRecommendBusiness;
    private TextView tvConsumerDividend;
    private TextView tvBusinessDividend;
    private TextView tvTeamcount;
    /**
     * Visible only when the reply reports 10 or more teams; initData switches it between VISIBLE
     * and GONE.
     */
    private TextView tvManager;
    private TextView tvReferences;
    private TextView tvGrade;
    private TextView tvGaoji;
    private TextView tvConsumers;

    /**
     * 初始化控件、标题栏，并调用团队接口
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team);
        initView();
        initHeaderView();
        // Runs last because its asynchronous callback writes into views found by initView. It is
        // sent once per creation; this screen has no onResume, so the figures do not refresh on
        // return.
        initPost();
    }

    private void initPost() {
        // The body is one form parameter, "jsonString", holding a JSON-like text built by
        // concatenation with unquoted keys. The user id comes from the global MyApplication.user,
        // which must be set before this screen opens or getUserId cannot be called.
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/main/myTeam")
                .addParams("jsonString", "{uid:\"" + MyApplication.user.getUserId() + "\"}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network or HTTP failure the views keep their layout defaults and
                        // only a busy message is shown.
                        Log.d(TAG, "onError: " + e);
                        toast("服务器繁忙");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse: " + response);
                        // Defaults to "error" so a non-200 reply without an info field still
                        // produces a toast text.
                        String info = "error";
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("info")) {
                                info = jsonObject.getString("info");
                            }
                            // A missing status throws JSONException, which the catch below only
                            // prints, so nothing on screen changes. org.json's getString also
                            // turns a numeric 200 into "200", so either form passes the check.
                            String status = jsonObject.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {
                                JSONObject datas = jsonObject.getJSONObject("data");
                                // Team gathers only the values initData needs; an absent key
                                // leaves that Team field at its default.
                                Team team = new Team();
                                if (datas.has("userCount")){
                                    team.setUserCount(datas.getInt("userCount"));
                                }
                                if (datas.has("teams")){
                                    team.setTeams(datas.getInt("teams"));
                                }
                                if (datas.has("upUserCount")){
                                    // This count and xfsCount skip Team and are written to their
                                    // labels as raw text.
                                    tvGaoji.setText(datas.getString("upUserCount"));

                                }
                                if (datas.has("xfsCount")){
                                    tvConsumers.setText(datas.getString("xfsCount"));
                                }
                                if (datas.has("businessCount")){
                                    team.setBusinessCount(datas.getInt("businessCount"));
                                }
                                if (datas.has("count")){
                                    team.setCount(datas.getInt("count"));
                                }
                                if (datas.has("referrerUser")){
                                    // Shown with a fixed caption in front of the referrer value.
                                    tvReferences.setText("我的推荐人:"+datas.getString("referrerUser"));
                                }
                                // Levels 1 to 4 each map to one fixed grade name; for example,
                                // level 3 sets "市级代理". Any other number leaves the grade label as
                                // it was.
                                if (datas.has("level")){
                                    if (datas.getInt("level")==1){
                                        tvGrade.setText("消费商");
                                    } else if (datas.getInt("level")==2){
                                        tvGrade.setText("普通代理商");
                                    } else if (datas.getInt("level")==3){
                                        tvGrade.setText("市级代理");
                                    } else if (datas.getInt("level")==4){
                                        tvGrade.setText("高级代理");
                                    }
                                }
                                if (datas.has("businessProfitBonus")) {
                                    Team.BusinessProfitBonusBean businessProfitBonusBean = new Team.BusinessProfitBonusBean();
                                    // Only the nested price is copied; a businessProfitBonus
                                    // object without price throws and ends parsing before
                                    // initData.
                                    businessProfitBonusBean.setPrice(datas.getJSONObject("businessProfitBonus").getDouble("price"));
                                    team.setBusinessProfitBonus(businessProfitBonusBean);
                                }
                                if (datas.has("userExpenseBonus")) {
                                    Team.UserExpenseBonusBean userExpenseBonusBean = new Team.UserExpenseBonusBean();
                                    userExpenseBonusBean.setPrice(datas.getJSONObject("userExpenseBonus").getDouble("price"));
                                    team.setUserExpenseBonus(userExpenseBonusBean);
                                }

                                // Reached only on status 200 with every present field parsed. A
                                // JSONException earlier in the block skips it, so the directly set
                                // labels may be filled while the Team-based ones are not.
                                initData(team);
                            } else {
                                // Shows the server's info text, or "error" if none was sent.
                                toast(info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Counts get a 人 suffix and prices a 元 suffix through plain concatenation. For example,
     * userCount 5 gives "5人", and a price of 12.0 gives "12.0元" because a double prints with at
     * least one decimal.
     */
    private void initData(Team team) {
        tvRecommendConsumer.setText(team.getUserCount() + "人");
        tvRecommendBusiness.setText(team.getBusinessCount() + "人");
        tvConsumerDividend.setText(team.getUserExpenseBonus().getPrice() + "元");
        tvBusinessDividend.setText(team.getBusinessProfitBonus().getPrice() + "元");
        tvTeamcount.setText("团队人数： " + team.getCount()+"人");
        // For example, teams 10 or 12 shows the manager label, and teams 9 hides it without
        // keeping its space.
        if (team.getTeams()>=10) {
            tvManager.setVisibility(View.VISIBLE);
        } else {
            tvManager.setVisibility(View.GONE);
        }
    }


    /**
     * 初始化页面控件并设置点击监听
     */
    private void initView() {
        // The first group of labels is looked up with find against the window's decor view, the
        // rest with findViewById.
        headerView = findViewById(R.id.headerview);
        View view = getWindow().getDecorView();

        //我的会员卡
        btnMyteamCard = (Button) findViewById(R.id.btn_myteam_card);
        // The activity itself is the listener for the card button and the four rows; onClick tells
        // them apart by view id.
        btnMyteamCard.setOnClickListener(this);
        findViewById(R.id.layout_myteam_recommendConsumer).setOnClickListener(this);
        findViewById(R.id.layout_myteam_recommendBusiness).setOnClickListener(this);
        findViewById(R.id.ll_consumers).setOnClickListener(this);
        findViewById(R.id.ll_gaoji).setOnClickListener(this);
        tvRecommendConsumer = (TextView) find(view, R.id.tv_myteam_recommendConsumer);
        tvGaoji = (TextView) find(view, R.id.tv_gaoji);
        tvConsumers = (TextView) find(view, R.id.tv_consumers);
        tvRecommendBusiness = (TextView) find(view, R.id.tv_myteam_recommendBusiness);
        tvConsumerDividend = (TextView) find(view, R.id.tv_myteam_consumerDividend);
        tvBusinessDividend = (TextView) find(view, R.id.tv_myteam_businessDividend);
        tvTeamcount = (TextView) find(view, R.id.tv_myteam_teamcount);
        tvReferences = (TextView) findViewById(R.id.tv_references);
        tvManager = (TextView) findViewById(R.id.tv_manager);
        tvGrade = (TextView) findViewById(R.id.tv_grade);
    }

    /**
     * 初始化标题栏
     */
    private void initHeaderView() {
        // The left back image finishes the activity rather than starting another screen.
        setHeaderTitle(headerView, "团队", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTeamActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each row opens the same RecommendConsumerActivity and differs only in the int extra
        // "type": consumers 4, business 2, recommended consumers 1, senior 3. The card button
        // opens CardActivity with no extras.
        switch (view.getId()) {
            case R.id.ll_consumers://我的普通会员
                startActivity(new Intent(MyTeamActivity.this, RecommendConsumerActivity.class).putExtra("type", 4));
                break;
            case R.id.layout_myteam_recommendBusiness://推荐商家
                startActivity(new Intent(MyTeamActivity.this, RecommendConsumerActivity.class).putExtra("type", 2));
                break;
            case R.id.layout_myteam_recommendConsumer://推荐消费商
                startActivity(new Intent(MyTeamActivity.this, RecommendConsumerActivity.class).putExtra("type", 1));
                break;
            case R.id.ll_gaoji://我推荐的高级经理人
                startActivity(new Intent(MyTeamActivity.this, RecommendConsumerActivity.class).putExtra("type", 3));
                break;
            case R.id.btn_myteam_card:
                startActivity(new Intent(MyTeamActivity.this, CardActivity.class));
                break;
            default:
                break;
        }
    }
}
