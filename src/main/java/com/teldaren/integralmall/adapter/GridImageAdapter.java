/*
 * Grid of photo cells for up to six server-relative image paths. Below six, an extra cell showing
 * the add icon follows the photos.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teldaren.integralmall.R;

import java.util.List;

/**
 * GridImageAdapter：店面照片（服务器路径），不足 6 张时最后一格为“添加”
 */
public class GridImageAdapter extends android.widget.BaseAdapter {

    private Context context;
    private List<String> imageList;

    public GridImageAdapter(Context context, List<String> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        // With 3 paths this gives 4 cells, and position 3 is the add cell. With 6 paths it gives 6
        // cells and no add cell.
        return imageList.size() < 6 ? imageList.size() + 1 : imageList.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no data, so it returns null.
        return position < imageList.size() ? imageList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv = (ImageView) convertView;
        if (iv == null) {
            iv = new ImageView(context);
            // 80 dp converted to pixels; at density 2.0 the cell height is 160 px.
            int size = (int) (80 * context.getResources().getDisplayMetrics().density);
            iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (position < imageList.size()) {
            Glide.with(context).load("http://203.0.113.10:8080/IntegralShop" + imageList.get(position))
                    .dontAnimate().into(iv);
        } else {
            // Clearing first stops a pending load started when this recycled view showed a photo
            // from later replacing the add icon.
            Glide.clear(iv);
            iv.setImageResource(R.mipmap.mybusiness_addpicture);
        }
        return iv;
    }
}
