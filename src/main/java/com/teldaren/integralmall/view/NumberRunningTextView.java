/*
 * A TextView with a setContent method, which sets the given string as its text with no formatting
 * or animation.
 */
package com.teldaren.integralmall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * NumberRunningTextView：显示金额的 TextView
 */
public class NumberRunningTextView extends TextView {

    public NumberRunningTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(String content) {
        setText(content);
    }
}
