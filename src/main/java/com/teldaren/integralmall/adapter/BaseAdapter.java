/*
 * Generic RecyclerView adapter. Every row inflates the same layout into a BaseViewHolder, and
 * binding is handed to the subclass's convert with the whole list and the row position. The row
 * count follows the list passed in, so code that changes that list must notify the adapter.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * BaseAdapter：通用 RecyclerView 适配器，子类在 convert 中绑定一行
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<T> mDatas;
    private int mLayoutId;

    public BaseAdapter(Context mContext, List<T> mDatas, int mLayoutId) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.mLayoutId = mLayoutId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        convert(mContext, holder, mDatas, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public abstract void convert(Context mContext, RecyclerView.ViewHolder holder, List<T> t, int position);
}
