/*
 * Builds a horizontal two-option switch from two equal-width TextViews and reports which side is
 * chosen. Clicks go through toggle, which updates isLeft, repaints both sides with show and tells
 * the listener. The left side is selected when the view is created.
 */
package com.teldaren.integralmall.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * MySpringSwitchButton：左右两态开关，左 = 现金，右 = 积分
 */
public class MySpringSwitchButton extends LinearLayout {

    public interface OnToggleListener {
        void onToggle(boolean left);
    }

    private TextView tvLeft;
    private TextView tvRight;
    /**
     * true means the left side is selected; the two sides are always painted opposite to each
     * other.
     */
    private boolean isLeft = true;
    private OnToggleListener listener;

    public MySpringSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        tvLeft = addSide(context, "现金");
        tvRight = addSide(context, "积分");
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(true);
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(false);
            }
        });
        // Paints the initial state, with the left side selected, without telling the listener.
        show();
    }

    private TextView addSide(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(20, 8, 20, 8);
        // Width 0 with weight 1 splits the row evenly between the two sides; the padding is in
        // pixels.
        addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return tv;
    }

    public void setOnToggleListener(OnToggleListener listener) {
        this.listener = listener;
    }

    private void toggle(boolean left) {
        // A click on the side that is already selected does nothing, so the listener only hears
        // real changes.
        if (isLeft == left) {
            return;
        }
        isLeft = left;
        show();
        if (listener != null) {
            listener.onToggle(left);
        }
    }

    private void show() {
        select(tvLeft, isLeft);
        select(tvRight, !isLeft);
    }

    private void select(TextView tv, boolean on) {
        // The selected side gets the accent background and white text; the other side gets a white
        // background and grey text.
        tv.setBackgroundColor(on ? Color.rgb(237, 105, 66) : Color.WHITE);
        tv.setTextColor(on ? Color.WHITE : Color.GRAY);
    }
}
