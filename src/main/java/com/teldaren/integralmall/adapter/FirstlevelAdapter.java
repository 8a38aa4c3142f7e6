/*
 * Array adapter that shows each first-level category's name in a plain TextView.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldaren.integralmall.entity.FirstLeveBean;

import java.util.List;

/**
 * FirstlevelAdapter：弹出列表中的一级分类名称
 */
public class FirstlevelAdapter extends ArrayAdapter<FirstLeveBean> {

    public FirstlevelAdapter(Context context, int resource, List<FirstLeveBean> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view can be cast straight to TextView because this adapter only ever creates
        // TextViews. Padding is set in raw pixels, and only when a new view is made.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(getContext());
            tv.setPadding(30, 25, 30, 25);
        }
        tv.setText(getItem(position).getName());
        return tv;
    }
}
