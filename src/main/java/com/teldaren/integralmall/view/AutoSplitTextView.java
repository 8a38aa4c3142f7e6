/*
 * A TextView subclass that adds nothing of its own and behaves exactly like a plain TextView.
 */
package com.teldaren.integralmall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * AutoSplitTextView：多行显示地址的 TextView
 */
public class AutoSplitTextView extends TextView {

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
