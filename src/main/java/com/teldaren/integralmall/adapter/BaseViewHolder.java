/*
 * Row holder whose helpers look up a child by id in the item view on every call and set text, an
 * image, visibility, strike-through or a click listener on it.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * BaseViewHolder：BaseAdapter 的行，按 id 设置子 View
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setText(int viewId, String text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
    }

    public void setImage(Context context, int viewId, String path, int placeholder) {
        // The path is appended to the server base, so it must be server-relative. The placeholder
        // shows while loading and also when the load fails.
        Glide.with(context).load("http://203.0.113.10:8080/IntegralShop" + path).placeholder(placeholder)
                .error(placeholder).dontAnimate().into((ImageView) itemView.findViewById(viewId));
    }

    public void isTextVisibility(int viewId, int visibility) {
        itemView.findViewById(viewId).setVisibility(visibility);
    }

    public void isVisibility(int viewId, int visibility) {
        itemView.findViewById(viewId).setVisibility(visibility);
    }

    /**
     * setFlags replaces the paint's whole flag set, so strike-through becomes its only flag.
     */
    public void setTextStyle(int viewId) {
        ((TextView) itemView.findViewById(viewId)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        itemView.findViewById(viewId).setOnClickListener(listener);
    }
}
