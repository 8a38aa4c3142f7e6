/*
 * Array adapter that lists merchandise types, showing each item's first_name in a plain TextView.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldaren.integralmall.entity.MerchandiseTypeBean;

import java.util.List;

/**
 * MerchandiseTypeAdapter：弹出列表中的商品分类名称
 */
public class MerchandiseTypeAdapter extends ArrayAdapter<MerchandiseTypeBean> {

    public MerchandiseTypeAdapter(Context context, int resource, List<MerchandiseTypeBean> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is always one of this adapter's TextViews. Only a new view gets its
        // pixel padding, and the text is replaced on every call.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(getContext());
            tv.setPadding(30, 25, 30, 25);
        }
        tv.setText(getItem(position).getFirst_name());
        return tv;
    }
}
