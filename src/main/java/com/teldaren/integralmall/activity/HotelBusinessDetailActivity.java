/*
 * Shows a lodging detail screen. Its header has a centred title and a back image on the left that
 * finishes the activity. Below it are five star animations loaded from the same asset. Tapping the
 * first star plays its own animation. Each of the other four stars shows a toast and sends a
 * control call to that first animation instead of to itself. initView must run before
 * initHeaderView, because the header setup uses headerView found there.
 */
package com.teldaren.integralmall.activity;

import android.os.Bundle;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.constant.ActionBarConstant;

public class HotelBusinessDetailActivity extends BaseActivity {

    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_business_detail);
        initView();
        initHeaderView();
    }

    private void initView() {
        headerView = (View) findViewById(R.id.headerview);

        final LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        // With looping off, a tap plays the star once and stops on its last frame.
        animationView.setAnimation("FavoriteStar.json");
        animationView.loop(false);
        animationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("第一个");
                animationView.playAnimation();
            }
        });

        final LottieAnimationView animationView_starOne = (LottieAnimationView) findViewById(R.id.animation_view_star_one);
        animationView_starOne.setAnimation("FavoriteStar.json");
        animationView_starOne.loop(false);
        animationView_starOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("第二个");
                // Reverses the first star's animation; this star's own animation never runs.
                animationView.reverseAnimation();
            }
        });

        final LottieAnimationView animationView_starTwo = (LottieAnimationView) findViewById(R.id.animation_view_star_two);
        animationView_starTwo.setAnimation("FavoriteStar.json");
        // The stars from here on do not call loop(false), so each keeps the view's own loop
        // setting.
        animationView_starTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("第三个");
                animationView.cancelAnimation();
            }
        });

        final LottieAnimationView animationView_starThree = (LottieAnimationView) findViewById(R.id.animation_view_star_three);
        animationView_starThree.setAnimation("FavoriteStar.json");
        animationView_starThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("第四个");
                animationView.resumeAnimation();
            }
        });

        final LottieAnimationView animationView_starFour = (LottieAnimationView) findViewById(R.id.animation_view_star_four);
        animationView_starFour.setAnimation("FavoriteStar.json");
        animationView_starFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("第五个");
                // Only sets the first star's loop flag to false again, which initView already did;
                // no animation starts.
                animationView.loop(false);
            }
        });
    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "住宿详情", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotelBusinessDetailActivity.this.finish();
            }
        });
    }
}
