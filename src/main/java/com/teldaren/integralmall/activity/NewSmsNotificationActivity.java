/*
 * Shows three notification switches (receive, voice and vibrate) as open or closed icons and keeps
 * their on/off state in Boolean fields. All three fields start false every time the screen is
 * created. onClick toggles the tapped row, and the voice and vibrate rows respond only while
 * receive is on. Turning receive off also draws the other two icons closed. The state lives only
 * in these fields.
 */
package com.teldaren.integralmall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;

/**
 * @Description 类描述：新消息通知设置Activity
 * @FileName NewSmsNotificationActivity.java
 * 包名：com.teldaren.integralmall.activity
 * 类名：NewSmsNotificationActivity
 */

public class NewSmsNotificationActivity extends BaseActivity {
    private View headerView;
    MyApplication app;
    private ImageView iv_receive;
    private ImageView iv_shock;
    private ImageView iv_voice;
    /**
     * Boxed flags set to false in initView, which runs in onCreate before any click can reach
     * onClick.
     */
    private Boolean isReceive;
    private Boolean isVoice;
    private Boolean isShock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sms_notification);
        initView();
        initHeaderView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        app = new MyApplication();
        headerView = findViewById(R.id.headerview);
        iv_receive = (ImageView) findViewById(R.id.iv_notification_receive);
        iv_shock = (ImageView) findViewById(R.id.iv_notification_shock);
        iv_voice = (ImageView) findViewById(R.id.iv_notification_voice);
        isReceive = false;
        isShock = false;
        isVoice = false;
    }

    /**
     * 设置标题栏
     */
    private void initHeaderView() {
        setHeaderTitle(headerView, "消息通知", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    /**
     * Dispatches on the tapped row's id. Each branch flips one flag and swaps the matching icon
     * between the open and close images.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_notification_receive:
                // Turning receive off redraws all three icons closed, but only isReceive is
                // flipped here; isVoice and isShock keep their values.
                if (isReceive){
                    iv_receive.setImageResource(R.mipmap.noticesys_close);
                    iv_voice.setImageResource(R.mipmap.noticesys_close);
                    iv_shock.setImageResource(R.mipmap.noticesys_close);
                    isReceive = !isReceive;
                }else {
                    iv_receive.setImageResource(R.mipmap.noticesys_open);
                    isReceive = !isReceive;
                }
                break;
            case R.id.layout_notification_voice:
                // While receive is off, taps on the voice and vibrate rows change nothing.
                if (isReceive){
                    if (isVoice){
                        iv_voice.setImageResource(R.mipmap.noticesys_close);
                        isVoice = !isVoice;
                    }else {
                        iv_voice.setImageResource(R.mipmap.noticesys_open);
                        isVoice = !isVoice;
                    }
                }
                break;
            case R.id.layout_notification_shock:
                if (isReceive){
                    if (isShock){
                        iv_shock.setImageResource(R.mipmap.noticesys_close);
                        isShock = !isShock;
                    }else {
                        iv_shock.setImageResource(R.mipmap.noticesys_open);
                        isShock = !isShock;
                    }
                }

                break;
        }
    }


}
