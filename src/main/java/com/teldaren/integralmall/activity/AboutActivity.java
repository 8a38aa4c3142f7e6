/*
 * Shows the about screen. onCreate inflates the layout, initView fills the version label from the
 * installed package info, and initHeaderView sets the centered title and a left back image that
 * finishes the activity.
 */
package com.teldaren.integralmall.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.constant.ActionBarConstant;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
        initHeaderView();
    }

    private void initView() {
        headerView = findViewById(R.id.headerview);
        TextView tv_version = (TextView) findViewById(R.id.tv_about_version);
        // Looking up this app's own package normally succeeds. If the lookup throws, the label
        // keeps its layout text and only the stack trace is printed.
        try {
            tv_version.setText("版本号：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "关于我们", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
