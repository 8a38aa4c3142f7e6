/*
 * Receives WeChat Pay results from the WeChat OpenSDK and routes the app from them. Both onCreate
 * and onNewIntent hand the launching intent to IWXAPI.handleIntent, which calls back onReq or
 * onResp on this activity. onResp reads payment flags on the shared MyApplication.user to choose a
 * path: open IntergralPayActivity for a goods purchase, open HomeActivity, or post a message to
 * the handler. The handler then updates the result icon and text on the main thread.
 */
package com.teldaren.integralmall.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.activity.BaseActivity;
import com.teldaren.integralmall.activity.HomeActivity;
import com.teldaren.integralmall.activity.IntergralPayActivity;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;
    private static final int SENDVERIFICATION_FAILED = 100;
    private static final int WEBCONNECTION_FAILED = 101;
    private static final int SENDVERIFICATION_SUCCESS = 200;
    private static final int ALIPAY_SUCCESS = 300;
    private static final int GETWALLETCOUNTSUCCESS = 400;
    private View headerView;
    private boolean isSuccess;
    private ImageView iv_ending;
    private TextView tv_ending;
    private MyApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Results that onResp posts to the handler are queued rather than run at once, so they are
        // handled after initView has bound iv_ending and tv_ending.
        api.handleIntent(getIntent(), this);

        initView();

        initHeaderView();
    }

    private void initView() {
        headerView = findViewById(R.id.headerview);
        iv_ending = (ImageView) findViewById(R.id.iv_wxpay_ending);
        tv_ending = (TextView) findViewById(R.id.tv_wxpay_ending);
        app = new MyApplication();

    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "充值成功", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button closes the screen only while isSuccess is true; otherwise the
                // click does nothing.
                if (isSuccess) {
                    finish();
                }
            }
        });

    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so view
     * updates in handleMessage run on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WEBCONNECTION_FAILED:
                    Toast.makeText(WXPayEntryActivity.this, "网络异常，请连接网络后继续使用", Toast.LENGTH_SHORT).show();
                    Log.i("Charge", "ServerError");
                    break;
                // The calls in onResp use sendEmptyMessage, so msg.obj is null for them and no
                // toast is shown, only the failure icon and text. A message whose obj reads
                // "error" gets a fixed toast, and any other obj is shown as is.
                case SENDVERIFICATION_FAILED:
                    isSuccess = true;
                    iv_ending.setImageResource(R.drawable.wallet_failed);
                    tv_ending.setText("充值失败！！！");
                    Log.i("Charge", "msg=" + msg);
                    Log.i("Charge", "msg.obj=" + msg.obj);

                    if (msg != null && msg.obj != null) {

                        if (msg.obj.toString().equals("error"))
                            Toast.makeText(WXPayEntryActivity.this, "发送异常！", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(WXPayEntryActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SENDVERIFICATION_SUCCESS:
                    Log.i("Charge", "获取余额成功！");
                    break;
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return it, and handleIntent then
        // delivers that payment result to the activity already running.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG, "onReq = " + req.openId);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "errCode = " + resp.errCode);
        // Only pay responses are acted on, and any other response type shows the failure screen.
        // On ERR_OK the flags are checked in order: goods purchase, then agency, and if neither is
        // set, a success message is posted.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Log.e(TAG, "微信支付成功");
                // getGoodInfo is read as comma-separated fields, and at least three are needed or
                // split throws ArrayIndexOutOfBoundsException. For example, "12.5,Tea,North" gives
                // name "Tea" and area "North", while the price extra comes from getPrice, not from
                // field 0.
                if (MyApplication.user.isGoodWechatPay()) {
                    Intent intent = new Intent(this, IntergralPayActivity.class);
                    Log.d(TAG, "price: "+MyApplication.user.getGoodInfo().split(",")[0]);
                    Log.d(TAG, "name: "+MyApplication.user.getGoodInfo().split(",")[1]);
                    Log.d(TAG, "area: "+MyApplication.user.getGoodInfo().split(",")[2]);
                    intent.putExtra("price", MyApplication.user.getPrice());
                    intent.putExtra("name", MyApplication.user.getGoodInfo().split(",")[1]);
                    intent.putExtra("area", MyApplication.user.getGoodInfo().split(",")[2]);
                    startActivity(intent);
                    // Finishing here means pressing back in IntergralPayActivity does not return
                    // to this screen.
                    finish();
                } else if  ( MyApplication.user.isAgencyWechatPay()){
                    Log.e("TAF", "dddddddddddddddddddddddddddddd");
                    // The agency path opens HomeActivity but leaves this activity open.
                    startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                }else
                    handler.sendEmptyMessage(SENDVERIFICATION_SUCCESS);

            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                toast("用户中途取消");
                // Clearing the goods flag keeps a later payment result from being sent to
                // IntergralPayActivity.
                MyApplication.user.setGoodWechatPay(false);
                finish();
            } else {
                // Any other error code shows the failure icon and text through the handler.
                handler.sendEmptyMessage(SENDVERIFICATION_FAILED);
                Log.e(TAG, "微信支付失败");
            }
        } else {
            handler.sendEmptyMessage(SENDVERIFICATION_FAILED);
            Log.e(TAG, "微信支付失败");
        }
    }
}
