/*
 * Shows the grid of storefront photos being chosen. Each entry is a server path, a local path, or
 * a marker. Entries of 6 or more characters are loaded with Glide: server paths through the base
 * address, local ones as given. Null, shorter entries and "error" show the add-picture image
 * instead. The holder is kept as the cell tag, and the list from the constructor is read directly.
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

import java.util.List;

/**
 * StoreFrontSelectPhotoAdapter：适配店面照片选择界面的GridView
 */
public class StoreFrontSelectPhotoAdapter extends BaseAdapter {

    private Context context;          //上下文
    private List<String> items;       //图片路径
    private GridView gridView;                  //GridView视图
    private LayoutInflater inflater;            //对象将layout下的xml配置文件解析并且实例化

    private static final String TAG = "StoreFrontAdapter";

    /**
     * 自定义适配器构造器
     */
    public StoreFrontSelectPhotoAdapter(Context context, List<String> items, GridView gridView) {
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
    public String getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // attachToRoot false applies the grid's layout params to the cell without adding it,
            // since the grid adds the cell itself.
            view = LayoutInflater.from(context).inflate(R.layout.item_storefront_photos, viewGroup, false);
            ViewHolder holder = new ViewHolder();
            holder.ivGoodUrl = (ImageView)view.findViewById(R.id.iv_mallfrag_gv_item_photo );
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder)view.getTag();
        // Six characters is the cut-off. "error" has only 5, so it never enters this branch and
        // falls through to the check below.
        if (getItem(position)!=null&&getItem(position).length()>=6)  {
            Log.d(TAG, "getView.url: http://203.0.113.10:8080/IntegralShop" +getItem(position));

            //服务器上的图片路径以 /upload 开头, 其余为本地路径
            if (getItem(position).startsWith("upload", 1)) {
                Glide.with(context)//配置上下文
                        .load("http://203.0.113.10:8080/IntegralShop" + getItem(position)) //设置图片路径(可以是file,uri,String，url等等)
                        .asBitmap()//强制Glide返回一个Bitmap对象
                        .placeholder(R.mipmap.fooddetailac_diagram)//设置占位图
                        .dontAnimate()//不显示动画效果
                        .into(holder.ivGoodUrl);
            } else {
                Glide.with(context)//配置上下文
                        .load(getItem(position)) //设置图片路径(可以是file,uri,String，url等等)
                        .asBitmap()//强制Glide返回一个Bitmap对象
                        .placeholder(R.mipmap.fooddetailac_diagram)//设置占位图
                        .dontAnimate()//不显示动画效果
                        .into(holder.ivGoodUrl);
            }
        } else if("error".equals(getItem(position))){
            Log.d(TAG, "getView.error: ");
            holder.ivGoodUrl.setImageResource(R.mipmap.mybusiness_addpicture);
        } else {
            Log.d(TAG, "getView.null: ");
            holder.ivGoodUrl.setImageResource(R.mipmap.mybusiness_addpicture);
        }

        return view;
    }

    /**
     * ViewHolder静态类
     */
    static class ViewHolder {
        ImageView ivGoodUrl;             //图片
    }
}
