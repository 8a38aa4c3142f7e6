/*
 * Shows the result screen after a payment, choosing visible sections from the launching intent's
 * "type" extra: "integral" shows deducted points and balance, "money" hides the payment block and
 * deduction labels, and "voucher" hides both layouts. initView must run before initIntent because
 * initIntent toggles the layouts it looks up.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.constant.ActionBarConstant;

/**
 * 支付成功界面
 */
public class PaymentSuccessActivity extends BaseActivity {

	private View headerView;
	private LinearLayout layout_payment;
	private LinearLayout layout_intergray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_success);
		initView();
		initIntent();
		initHeaderView();
	}

	private void initIntent() {
		TextView tv_getordeductiontype = (TextView) findViewById(R.id.tv_payment_getordeductiontype);
		TextView tv_getordeductionnumber = (TextView) findViewById(R.id.tv_payment_getordeductionnumber);
		TextView tv_balance = (TextView) findViewById(R.id.tv_payment_balance);
		Intent intent = getIntent();
		if (intent != null) {
			// A type other than the three handled values leaves every view as inflated.
			if (intent.getStringExtra("type").equals("integral")) {
				// Doubles format with a decimal point, so 50 points shows as "50.0积分".
				String money = "" + intent.getDoubleExtra("integral", 0);
				tv_getordeductiontype.setText("本次扣除积分");
				tv_getordeductionnumber.setText(money + "积分");
				// A balance of 0 or less leaves tv_balance with its layout text.
				if (intent.getDoubleExtra("balance", 0) > 0) {
					tv_balance.setText((intent.getDoubleExtra("balance", 0))
							+ "分");
				}

				layout_payment.setVisibility(View.VISIBLE);
				layout_intergray.setVisibility(View.VISIBLE);
			} else if (intent.getStringExtra("type").equals("money")) {
				intent.getStringExtra("money");
				layout_payment.setVisibility(View.GONE);
				tv_getordeductiontype.setVisibility(View.GONE);
				tv_getordeductionnumber.setVisibility(View.GONE);
				// Only the integral layout stays shown for a money payment.
				layout_intergray.setVisibility(View.VISIBLE);
			} else if (intent.getStringExtra("type").equals("voucher")) {
				layout_payment.setVisibility(View.GONE);
				layout_intergray.setVisibility(View.GONE);
			}
		}

	}

	private void initView() {
		headerView = findViewById(R.id.headerview);

		layout_payment = (LinearLayout) findViewById(R.id.layout_payment);
		layout_intergray = (LinearLayout) findViewById(R.id.layout_intergray);
	}

	/**
	 * 初始化标题
	 */
	private void initHeaderView() {
		setHeaderTitle(headerView, "支付", ActionBarConstant.Position.CENTER);
		setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

}
