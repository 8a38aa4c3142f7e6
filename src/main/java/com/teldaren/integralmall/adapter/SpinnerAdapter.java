/*
 * Backs a dropdown with a list of strings. The count and items come straight from the list, an
 * item's id is its position, and each row is a TextView.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * SpinnerAdapter：下拉框的文字列表
 */
public class SpinnerAdapter extends android.widget.BaseAdapter {

    private Context context;
    private List<String> items;

    public SpinnerAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, and only a new TextView gets its 20-pixel padding.
        // The text is reset on every call, so reused rows never show stale items.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(context);
            tv.setPadding(20, 20, 20, 20);
        }
        tv.setText(getItem(position));
        return tv;
    }
}
