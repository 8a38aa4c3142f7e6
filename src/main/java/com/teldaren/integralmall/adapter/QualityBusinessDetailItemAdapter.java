/*
 * Fills each cell of a grid of goods with that good's photo, loaded from the server by joining a
 * fixed base address to the good's relative image path. getView keeps each cell's ViewHolder in
 * the view tag, so the image view is looked up only once per inflated cell. Tapping a photo opens
 * a CheckImageDialog with the same full address, so the enlarged image matches the thumbnail.
 * Count and items are read straight from the list passed in, so changes to that list show only
 * after the grid is told to refresh.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.dialog.CheckImageDialog;
import com.teldaren.integralmall.entity.Good;

import java.util.List;

/**
 * QualityBusinessDetailItemAdapter：适配商家实拍图的GridView
 */
public class QualityBusinessDetailItemAdapter extends BaseAdapter {

    private Context context;          //上下文
    private List<Good> items;       //商品数据
    private GridView gridView;                  //GridView视图
    private LayoutInflater inflater;            //对象将layout下的xml配置文件解析并且实例化

    public boolean show = false;
    private static final String TAG = "QualityBusinessDetailIt";

    /**
     * 自定义适配器构造器
     */
    public QualityBusinessDetailItemAdapter(Context context, List<Good> items, GridView gridView) {
        this.context = context;
        this.items = items;
        this.gridView = gridView;
        inflater = LayoutInflater.from(context); //获取系统服务, 由 Context 转换成 LayoutInflater.
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Good getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id belongs to a slot in the list, not to a
        // particular good.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflating against the parent with attachToRoot false applies the grid's layout
            // params to the cell, while leaving it to the grid to add the cell itself.
            view = LayoutInflater.from(context).inflate(R.layout.item_qualitybusiness_gv_shoprealshot, viewGroup, false);
            ViewHolder holder = new ViewHolder();
            holder.ivGoodUrl = (ImageView) view.findViewById(R.id.iv_mallfrag_gv_item_photo);
            view.setTag(holder);
        }
        // Works for new and reused cells alike, because every inflated cell has its holder tagged
        // before this line.
        ViewHolder holder = (ViewHolder) view.getTag();
        Log.d(TAG, "url: http://203.0.113.10:8080/IntegralShop" + getItem(position).getGoodImgUrl());
        // A null path starts no load; a reused cell's earlier load is cleared and the placeholder shown.
        if (getItem(position).getGoodImgUrl() != null) {
            Glide.with(context)//配置上下文
                    .load("http://203.0.113.10:8080/IntegralShop" + getItem(position).getGoodImgUrl()) //设置图片路径
                    .asBitmap()//强制Glide返回一个Bitmap对象
                    .placeholder(R.mipmap.fooddetailac_diagram)//设置占位图
                    .dontAnimate()//不显示动画效果
                    .into(holder.ivGoodUrl);
        } else {
            Glide.clear(holder.ivGoodUrl);
            holder.ivGoodUrl.setImageResource(R.mipmap.fooddetailac_diagram);
        }
        //点击查看大图
        holder.ivGoodUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckImageDialog dialog = new CheckImageDialog(context);
                dialog.setImageUrl("http://203.0.113.10:8080/IntegralShop" + getItem(position).getGoodImgUrl());
                dialog.show();
                // Touching outside the dialog closes it.
                dialog.setCanceledOnTouchOutside(true);
            }
        });
        return view;
    }

    /**
     * ViewHolder静态类
     */
    static class ViewHolder {
        ImageView ivGoodUrl;             //商品图
    }
}
