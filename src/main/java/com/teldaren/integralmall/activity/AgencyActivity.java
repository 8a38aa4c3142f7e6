/*
 * Lets the user pick an agency category. The normal and height buttons both open
 * NormalAgencyActivity, with type 1 or 3, and wait for its result, while the city button opens
 * CityAgencyActivity without waiting for one. The type and expert_type extras read at start decide
 * which buttons are visible. A result code of 100 from an opened screen is passed back to this
 * screen's caller, and this screen closes.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.constant.ActionBarConstant;

public class AgencyActivity extends BaseActivity {

    private static final String TAG = "AgencyActivity";
    private View headerView;
    private Button btn_normalAgency;
    private Button btn_height;//高级

    private int type;
    private int expert_type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency);
        initView();
        initHeaderView();
    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "代理分类", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        // Missing extras read as 0, which shows both the normal and height buttons.
        type = getIntent().getIntExtra("type", 0);
        expert_type = getIntent().getIntExtra("expert_type", 0);
        headerView = findViewById(R.id.headerview);
        btn_normalAgency = (Button) findViewById(R.id.btn_agency_normal);
        btn_normalAgency.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AgencyActivity.this, NormalAgencyActivity.class).putExtra("type", 1), 0);

            }
        });
        findViewById(R.id.btn_agency_city).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(AgencyActivity.this, CityAgencyActivity.class));

            }
        });
        btn_height = (Button) findViewById(R.id.btn_height);
        btn_height.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(AgencyActivity.this, NormalAgencyActivity.class).putExtra("type", 3), 0);
            }
        });

        // Visibility rules: when expert_type is 0 and type is 0, both buttons show; when
        // expert_type is 0 and type is any other value, only the height button shows; when
        // expert_type is non-zero, neither shows. The city button is always shown.
        if (expert_type == 0){
            if (type == 0){
                btn_normalAgency.setVisibility(View.VISIBLE);
                btn_height.setVisibility(View.VISIBLE);
            }else {
                btn_normalAgency.setVisibility(View.GONE);
                btn_height.setVisibility(View.VISIBLE);
            }

        }else {
            btn_normalAgency.setVisibility(View.GONE);
            btn_height.setVisibility(View.GONE);
        }
    }

    /**
     * The requestCode is ignored. Only resultCode 100 is forwarded, using this screen's own
     * starting intent, and then the screen closes; any other code leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
            Intent intent = getIntent();
            setResult(100, intent);
            finish();
        }
    }
}
