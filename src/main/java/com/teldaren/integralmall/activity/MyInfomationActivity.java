/*
 * Shows the signed-in user's phone, vid and portrait once, in initView. The nickname is refreshed
 * in onResume, so a change made on the nickname screen appears on return. Tapping the nickname row
 * opens that screen.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;

/**
 * 我的信息
 */
public class MyInfomationActivity extends BaseActivity {

    private View headerView;
    private TextView tv_nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_infomation);
        initView();
        initHeaderView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tv_nickname.setText(MyApplication.user.getNickname());
    }

    private void initView() {
        headerView = findViewById(R.id.headerview);
        tv_nickname = (TextView) findViewById(R.id.tv_myinfo_nickname);
        ((TextView) findViewById(R.id.tv_myinfo_phone)).setText(MyApplication.user.getUserphone());
        ((TextView) findViewById(R.id.tv_myinfo_vid)).setText(MyApplication.user.getVid());
        // Only values longer than five characters are loaded; null or shorter values leave the
        // portrait view untouched. A value not starting with "http" is treated as server-relative
        // and gets the server base prefixed, so "/img/p.png" becomes base + "/img/p.png". Values
        // starting with "http" are used as they are.
        String url = MyApplication.user.getMyPortraitUrl();
        if (url != null && url.length() > 5) {
            if (!url.substring(0, 4).equals("http")) {
                url = "http://203.0.113.10:8080/IntegralShop" + url;
            }
            Glide.with(this).load(url).dontAnimate().placeholder(R.mipmap.myinfoac_portrait_placeholder)
                    .into((ImageView) findViewById(R.id.civ_myinfo_portrait));
        }
    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "我的信息", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onClick(View view) {
        // Only the nickname row id opens a screen; any other view id falls through to default and
        // does nothing.
        switch (view.getId()) {
            case R.id.layout_myinfo_nickname:
                startActivity(new Intent(this, ModifyNicknameActivity.class));
                break;
            default:
                break;
        }
    }
}
