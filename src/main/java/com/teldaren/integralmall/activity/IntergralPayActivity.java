/*
 * Shows the result of a payment: the amount charged, the payer name and address, and, when given,
 * the remaining balance. The intent extras pick one of three forms: an integral cost (extra
 * "intergral"), a cash price (extra "price") or a shopping voucher (extra "voucher"), checked in
 * that order, so only the first one present is used. For integral payments the screen also lowers
 * the shared user's integral by the cost, but only on the first creation, so the balance is not
 * taken off twice. Each creation also clears the shared user's pending good info and WeChat-pay
 * flag.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;

import java.text.DecimalFormat;

/**
 * Read-only result screen; its only side effects are on the shared MyApplication.user.
 */
public class IntergralPayActivity extends BaseActivity {

    private View headerView;
    private TextView tvAddress,tvName,tv_cost,tv_costType,tv_balance,tv_balanceType;
    private LinearLayout layout_balance;
    private static final String TAG = "IntergralPayActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must come before initIntent, because initIntent writes into the views found
        // there.
        setContentView(R.layout.activity_intergral_pay);
        initView();
        initIntent(savedInstanceState);

        initHeaderView();
        // Run on every creation, recreation included, after the intent has been read.
        MyApplication.user.setGoodInfo("");
        MyApplication.user.setGoodWechatPay(false);

    }

    private void initIntent(Bundle savedInstanceState){
        Intent intent = getIntent();
        if (intent!=null){
            if(intent.hasExtra("intergral")){
                // An "intergral" extra of 0 or less takes this branch but changes nothing, and the
                // price and voucher branches are then skipped as well.
                if (intent.getIntExtra("intergral",0)>0){
                    tv_costType.setText("本次扣除积分");
                    tv_cost.setText(intent.getIntExtra("intergral",0)+"积分");
                    tv_balance.setVisibility(View.VISIBLE);
                    layout_balance.setVisibility(View.VISIBLE);
                    // Shows the balance after this payment: on first creation the cost is
                    // subtracted, for example 500 minus 120 gives "380积分"; on recreation the
                    // stored integral is already lowered, so 0 is subtracted and 380 is shown
                    // again.
                    tv_balance.setText(MyApplication.user.getIntegral()-(savedInstanceState == null ? intent.getIntExtra("intergral",0) : 0)+"积分");
                    Log.d(TAG, "intergral: " + intent.getIntExtra("intergral",0));
                    Log.d(TAG, "name: " + intent.getStringExtra("name"));
                    Log.d(TAG, "area: " + intent.getStringExtra("area"));
                    // The empty-string prefix turns a missing extra into the text "null" instead
                    // of passing null to setText.
                    tvName.setText(""+intent.getStringExtra("name"));
                    tvAddress.setText(""+intent.getStringExtra("area"));
                    if (savedInstanceState == null) { // taken off once; a screen recreated (e.g. rotated) shows the balance already lowered
                        MyApplication.user.setIntegral(MyApplication.user.getIntegral()-intent.getIntExtra("intergral",0));
                    }
                }

            }else if (intent.hasExtra("price")){
                // Cash payment: the price is shown with "0.00", so 12.5 gives "12.50元" and a
                // missing value gives "0.00元".
                tv_costType.setText("本次支付金额");
                Log.e("TAG", "price" + intent.getDoubleExtra("price",0));
                tv_cost.setText(new DecimalFormat("0.00").format(intent.getDoubleExtra("price",0))+"元");
                // The balance is passed as a string extra and shown unformatted; when it is
                // missing, the whole balance row is hidden.
                if (intent.hasExtra("balance")){
                    tv_balanceType.setText("财富余额");
                    tv_balance.setText(intent.getStringExtra("balance")+"元");
                    tv_balanceType.setVisibility(View.VISIBLE);
                    tv_balance.setVisibility(View.VISIBLE);
                    layout_balance.setVisibility(View.VISIBLE);
                }else {
                    layout_balance.setVisibility(View.GONE);
                }
                Log.d(TAG, "intergral: " + intent.getIntExtra("intergral",0));
                Log.d(TAG, "name: " + intent.getStringExtra("name"));
                Log.d(TAG, "area: " + intent.getStringExtra("area"));
                tvName.setText(""+intent.getStringExtra("name"));
                tvAddress.setText(""+intent.getStringExtra("area"));
            }else if (intent.hasExtra("voucher")){
                // Voucher payment mirrors the cash branch, but with the voucher amount and the
                // voucher balance label.
                tv_costType.setText("本次支付购物券");
                tv_cost.setText(new DecimalFormat("0.00").format(intent.getDoubleExtra("voucher",0))+"元");
                if (intent.hasExtra("balance")){
                    tv_balanceType.setText("购物券余额");
                    tv_balance.setText(intent.getStringExtra("balance")+"元");
                    tv_balanceType.setVisibility(View.VISIBLE);
                    tv_balance.setVisibility(View.VISIBLE);
                    layout_balance.setVisibility(View.VISIBLE);
                }else {
                    layout_balance.setVisibility(View.GONE);
                }
                Log.d(TAG, "name: " + intent.getStringExtra("name"));
                Log.d(TAG, "area: " + intent.getStringExtra("area"));
                tvName.setText(""+intent.getStringExtra("name"));
                tvAddress.setText(""+intent.getStringExtra("area"));
            }
        }
    }

    private void initView(){
        headerView=findViewById(R.id.headerview);
        layout_balance=(LinearLayout)findViewById(R.id.layout_intergralpay_balance);
        tv_balance=(TextView)findViewById(R.id.tv_intergralpay_balance);
        tv_balanceType=(TextView)findViewById(R.id.tv_intergralpay_balanceType);
        tv_cost=(TextView)findViewById(R.id.tv_intergralpay_cost);
        tv_costType=(TextView)findViewById(R.id.tv_intergralpay_costType);
        tvName=(TextView)findViewById(R.id.tv_intergralpay_name);
        tvAddress=(TextView)findViewById(R.id.tv_intergralpay_address);
    }

    /**
     * Header with a centred title and a back arrow that closes the screen.
     */
    private void initHeaderView(){
        setHeaderTitle(headerView, "支付结果", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
