/*
 * A ListView that measures as tall as all of its rows.
 */
package com.teldaren.integralmall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * MyListView：在 ScrollView 中显示全部内容的 ListView
 */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec can carry lets every row be measured, so the
        // list shows in full inside a ScrollView.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
