/*
 * Shows the merchant settlement wallet, made of a balance and a list of trade records, and reloads
 * it every time the screen resumes. initView creates the records list and its adapter once, and
 * initPost's callback refills that same list in place and then notifies the adapter. The callback
 * also writes the balance into its TextView and into MyApplication.user. It keeps the returned
 * phone number for the header's withdraw button, which passes that number to PostCashActivity.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.adapter.MyBusinessBillingInfoListViewAdapter;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.BusinessBilling;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBusinessBillingInfoActivity extends BaseActivity {
private ListView lsv;
private View headerView;
/**
 * Shared with the adapter, so it must be changed in place and never reassigned, or the list view
 * would keep showing the old object.
 */
List<BusinessBilling> records;
MyBusinessBillingInfoListViewAdapter adapter;
/**
 * Stays null until a reply containing uph arrives, so tapping withdraw earlier sends a null phone
 * extra.
 */
private String phone;
    private static final String TAG = "MyBusinessBillingInfoAc";

    @Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_my_business_billing_info);
	initView();
	initHeaderView();
}

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting in onResume rather than onCreate means that returning from PostCashActivity
        // reloads the balance and the records.
        initPost();
    }

    private void initPost() {
        Log.d(TAG, "initPost: uid:\""+MyApplication.user.getUserId()+"\",page:1,rows:50");
        // Always asks for page 1 with 50 rows, and no later page is ever requested.
        OkHttpUtils.post()
                .url("http://203.0.113.10:8080/IntegralShop/main/myBusinessWallet")
                .addParams("jsonString", "{uid:\""+MyApplication.user.getUserId()+"\",page:1,rows:50}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures are only logged, so the balance and list keep their previous
                        // contents.
                        Log.d(TAG, "onError: "+e);
                    }


                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse: "+response);
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONObject data = null;
                            JSONArray jsoncomments = null;
                            if(object.has("info")){
                                object.getString("info");
                            }
                            String status = object.getString("status");
                            Log.i(TAG, "response="+response);
                            if(status.equals("200")){
                                // A reply with status 200 but no data object throws JSONException
                                // and is caught below, leaving the screen unchanged.
                                data = object.getJSONObject("data");
                                if(data.has("userInfo")){
                                    // The balance is read as a double and printed with Java's
                                    // default formatting, so 12 shows as ¥12.0 and 12.5 as ¥12.5.
                                    double price = data.getDouble("userInfo");
                                    TextView tv = (TextView) findViewById(R.id.tv_businessBillingInfo_money);
                                    tv.setText("¥"+price);
                                    MyApplication.user.setBalance(price);
                                }
                                if(data.has("uph")){
                                    phone = data.getString("uph");
                                }
                                if(data.has("tradeList")){
                                    // 清除原来记录
                                    jsoncomments = data.getJSONArray("tradeList");
                                    // Clearing before refilling keeps a second resume from
                                    // appending duplicate records.
                                    records.clear();
                                    for (int i = 0; i < jsoncomments.length(); i++) {
                                        // Every field is optional, so a missing key leaves that
                                        // BusinessBilling field at whatever value the entity
                                        // starts with.
                                        BusinessBilling comment = new BusinessBilling();
                                        if(jsoncomments.getJSONObject(i).has("nick")){
                                            comment.setNick(jsoncomments.getJSONObject(i).getString("nick"));
                                        }
                                        if(jsoncomments.getJSONObject(i).has("crtime")){
                                            comment.setCrtime(jsoncomments.getJSONObject(i).getString("crtime"));
                                        }
                                        if(jsoncomments.getJSONObject(i).has("portrait")){
                                            comment.setPortrait(jsoncomments.getJSONObject(i).getString("portrait"));
                                        }
                                        if(jsoncomments.getJSONObject(i).has("integral")){
                                            // getInt and getDouble throw JSONException on
                                            // non-numeric values, which stops the loop and leaves
                                            // the list partly filled without a notify.
                                            comment.setIntegral(jsoncomments.getJSONObject(i).getInt("integral"));
                                        }
                                        if(jsoncomments.getJSONObject(i).has("trade_type")){
                                            comment.setTrade_type(jsoncomments.getJSONObject(i).getInt("trade_type"));
                                        }
                                        if(jsoncomments.getJSONObject(i).has("price")){
                                            comment.setPrice(jsoncomments.getJSONObject(i).getDouble("price"));
                                        }
                                        records.add(comment);
                                    }
                                }
                                // Reverses the server order, so records arriving as A, B, C are
                                // listed as C, B, A.
                                Collections.reverse(records);
                                // Must follow every change to records so the adapter redraws from
                                // the shared list.
                                adapter.notifyDataSetChanged();
                            }else{
                                toast("服务器繁忙");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView() {
getWindow().getDecorView();
headerView = findViewById(R.id.headerview);
records = new ArrayList<BusinessBilling>();
lsv = (ListView) findViewById(R.id.lsv_score);
// The adapter receives the same records object that initPost mutates.
adapter = new MyBusinessBillingInfoListViewAdapter(this, records, lsv);
lsv.setAdapter(adapter);
	}

private void initHeaderView() {
	setHeaderTitle(headerView, "结算信息", ActionBarConstant.Position.CENTER);
	setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	});
	// Right-hand header text that opens the withdrawal screen.
	setHeaderTitle(headerView, R.color.white, "申请提现", ActionBarConstant.Position.RIGHT, new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyBusinessBillingInfoActivity.this,PostCashActivity.class);
			// Passes type "2" and the phone taken from the last reply as extras for
			// PostCashActivity.
			intent.putExtra("type", "2");
			intent.putExtra("phone", phone);
			startActivity(intent);
		}
	});
}
}
