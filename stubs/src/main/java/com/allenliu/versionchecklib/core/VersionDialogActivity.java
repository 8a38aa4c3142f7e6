// Stand-in for CheckVersionLib (com.allenliu.versionchecklib.core): a small replacement.
package com.allenliu.versionchecklib.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the new version's title and message. "立即更新" opens the download URL with the system
 * (ACTION_VIEW); "以后再说" closes.
 */
public class VersionDialogActivity extends Activity {

    static final String DOWNLOAD_URL = "downloadUrl";
    static final String TITLE = "title";
    static final String UPDATE_MSG = "updateMsg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String downloadUrl = getIntent().getStringExtra(DOWNLOAD_URL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView tvTitle = new TextView(this);
        tvTitle.setText(getIntent().getStringExtra(TITLE));
        tvTitle.setTextSize(18);
        layout.addView(tvTitle);
        TextView tvMsg = new TextView(this);
        tvMsg.setText(getIntent().getStringExtra(UPDATE_MSG));
        tvMsg.setPadding(0, padding, 0, padding);
        layout.addView(tvMsg);
        Button btnUpdate = new Button(this);
        btnUpdate.setText("立即更新");
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike CheckVersionLib, which downloads the APK itself and then offers to
                // install it, this stub only hands the URL to whatever app handles it and closes.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                finish();
            }
        });
        layout.addView(btnUpdate);
        Button btnCancel = new Button(this);
        btnCancel.setText("以后再说");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(btnCancel);
        setContentView(layout);
    }
}
