/*
 * Array adapter that shows each second-level category's name in a plain TextView.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldaren.integralmall.entity.SecondLevelBean;

import java.util.List;

/**
 * SecondlevelAdapter：弹出列表中的二级分类名称
 */
public class SecondlevelAdapter extends ArrayAdapter<SecondLevelBean> {

    public SecondlevelAdapter(Context context, int resource, List<SecondLevelBean> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view can be cast back because only TextViews are ever returned. New views get
        // raw-pixel padding, and the name is set on every call, whether the view is reused or new.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(getContext());
            tv.setPadding(30, 25, 30, 25);
        }
        tv.setText(getItem(position).getName());
        return tv;
    }
}
