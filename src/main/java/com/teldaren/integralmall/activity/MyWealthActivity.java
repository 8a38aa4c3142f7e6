/*
 * Shows the user's wallet figures. The balance and trial voucher go through
 * NumberRunningTextView.setContent as two-decimal strings, while income, withdrawable, withdrawn,
 * pending and the two bonus totals are set as plain text. The wallet request runs on creation and
 * again each time the screen resumes, so values refresh after returning from another screen. The
 * phone number in the reply is kept and passed to PostCashActivity when the wallet row is tapped.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.view.NumberRunningTextView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:我的财富
 * 包含余额、体验金、累计收入、可提现、已提现、提现中、消费分红、商家分红
 */
public class MyWealthActivity extends BaseActivity {
    private static final String TAG = "MyWealthActivity";
    private View headerView;
    private NumberRunningTextView tvMoney;
    private NumberRunningTextView tvVoucher;
    private TextView tv_income;
    private TextView tv_canrechange;
    private TextView tv_rechanged;
    private TextView tv_rechanging;
    private TextView tv_customerBonus;
    private TextView tv_businessBonus;
    /**
     * Set from "uph" in the latest successful reply. It stays null until then, so a tap on the
     * wallet row before any reply passes a null "phone" extra.
     */
    private String phone;

    /**
     * 初始化 页面
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wealth);
        initView();
        initHeaderView();
        initPost();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the request on every resume, so changes made in PostCashActivity or elsewhere
        // show on return.
        initPost();
    }

    private void initPost() {
        Log.d(TAG, "initPost: uid:\"" + MyApplication.user.getUserId() + "\",page:1,rows:10");

        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8080/IntegralShop/main/myWallet")
                .addParams("jsonString", "{uid:\"" + MyApplication.user.getUserId() + "\"}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures are only logged; no message reaches the user and earlier values
                        // stay on screen.
                        Log.d(TAG, "onError: " + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing status throws JSONException, which the catch only prints.
                            String status = jsonObject.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {
                                JSONObject datas = jsonObject.getJSONObject("data");
                                if (datas.has("balance")){
                                    // The "0.00" pattern always gives two decimals, so a balance
                                    // of 3 is shown as "3.00".
                                    tvMoney.setContent(new DecimalFormat("0.00").format(datas.getDouble("balance")));
                                }
                                if (datas.has("usePresenter")){
                                    tvVoucher.setContent(new DecimalFormat("0.00").format(datas.getDouble("usePresenter")));
                                }
                                if (datas.has("ljsr")) {
                                    // Unlike the two running figures, these use Double
                                    // concatenation, so 100 shows as "100.0" and 12.5 as "12.5".
                                    tv_income.setText(datas.getDouble("ljsr")+"");
                                }
                                if (datas.has("ktx")) {
                                    tv_canrechange.setText(datas.getDouble("ktx") + "");
                                }
                                if (datas.has("ytx")) {
                                    tv_rechanged.setText(datas.getDouble("ytx")+"");
                                }
                                if (datas.has("txz")) {
                                    tv_rechanging.setText(datas.getDouble("txz")+"");
                                }
                                if (datas.has("userExpenseBonus")) {
                                    tv_customerBonus.setText("" + datas.getDouble("userExpenseBonus"));
                                }
                                if (datas.has("uph")) {
                                    // Kept in a field rather than shown, for the wallet row's
                                    // click handler.
                                    phone = datas.getString("uph");
                                }
                                if (datas.has("businessProfitBonus")) {
                                    tv_businessBonus.setText("" + datas.getDouble("businessProfitBonus"));
                                }
                            }else {
                               // Any non-200 status shows the fixed busy message, ignoring any
                               // info sent by the server.
                               toast("服务器繁忙");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 初始化页面中的每个控件和点击监听事件
     */
    private void initView() {
        headerView = findViewById(R.id.headerview);

        tvMoney = (NumberRunningTextView) findViewById(R.id.tv_mywealth_money);
        tvVoucher = (NumberRunningTextView) findViewById(R.id.tv_mywealth_voucher);
        tv_income = (TextView) findViewById(R.id.tv_mywealth_income);
        tv_canrechange = (TextView) findViewById(R.id.tv_mywealth_canrechange);
        tv_rechanged = (TextView) findViewById(R.id.tv_mywealth_rechanged);
        tv_rechanging = (TextView) findViewById(R.id.tv_mywealth_rechanging);
        tv_customerBonus = (TextView) findViewById(R.id.tv_mywealth_customerBonus);
        tv_businessBonus = (TextView) findViewById(R.id.tv_mywealth_businessBonus);

        // Opens the transaction record screen with no extras.
        findViewById(R.id.ll_transact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyWealthActivity.this, TransactionRecordActivity.class));
            }
        });
        findViewById(R.id.ll_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes type as the string "1", not an int, together with whatever phone was last
                // received.
                startActivity(new Intent(MyWealthActivity.this, PostCashActivity.class).putExtra("type", "1").putExtra("phone", phone));
            }
        });
    }

    /**
     * 初始化标题栏
     */
    private void initHeaderView() {
        // The left back image simply finishes this activity.
        setHeaderTitle(headerView, "财富", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWealthActivity.this.finish();
            }
        });
    }


}
