/*
 * Shows a business list split into four sort tabs. Each tab is a SimpleCardFragment built with the
 * tab title, its index and the category id taken from the launching intent. The tab strip is bound
 * to a custom pager whose adapter serves these prebuilt fragments. The header offers a back button
 * and a search button that forwards the same category id.
 */
package com.teldaren.integralmall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.fragment.SimpleCardFragment;
import com.teldaren.integralmall.view.CustomViewPager;

import java.util.ArrayList;

public class BusinessListActivity extends BaseActivity {

    private static final String TAG = "BusinessListActivity";

    private Context mContext = this;
    private View headerView;

    /**
     * The order here fixes each fragment's index, from 0 for 综合排序 to 3 for 价格便宜.
     */
    private final String[] mTitles = {"综合排序", "好评", "销量", "价格便宜"};
    private MyPagerAdapter mAdapter;
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    /**
     * Stays 0 when the launching intent carries no typeid extra.
     */
    private int typeId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_list);

        // initIntent must run before initView, because the fragments are built with typeId.
        initIntent();
        initView();
        initHeaderView();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            typeId = intent.getIntExtra("typeid", 0);
        }
    }

    private void initView() {
        headerView = findViewById(R.id.headerview);

        for (int i = 0; i < mTitles.length; i++) {
            // Each fragment receives its tab title, position and category; for example, index 2
            // gets 销量 with the current typeId.
            mFragments.add(SimpleCardFragment.getInstance(mTitles[i], i, typeId));
        }

        View decorView = getWindow().getDecorView();
        CustomViewPager vp = find(decorView, R.id.vp);
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(mAdapter);

        // The pager already has its adapter when the tab layout is bound to it, so the tabs can
        // take their titles from getPageTitle.
        SlidingTabLayout tabLayout_5 = find(decorView, R.id.tl_5);
        tabLayout_5.setViewPager(vp);
        vp.setCurrentItem(0);
        vp.setScanScroll(false);
        // Selection callbacks only log the position.
        tabLayout_5.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                Log.d(TAG, "onTabSelect.position: " + position);
            }

            @Override
            public void onTabReselect(int position) {
                Log.d(TAG, "onTabReselect.position: " + position);
            }
        });

    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "商家列表", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setHeaderImage(headerView, R.mipmap.search_white, ActionBarConstant.Position.RIGHT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("搜索");
                Intent intent = new Intent(BusinessListActivity.this, SearchActivity.class);
                // The extra is sent under "typeId", so SearchActivity must read that key.
                intent.putExtra("typeId", typeId);
                startActivity(intent);
            }
        });

    }

    /**
     * getCount follows mFragments while the titles come from mTitles, so both must keep the same
     * length and order.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
