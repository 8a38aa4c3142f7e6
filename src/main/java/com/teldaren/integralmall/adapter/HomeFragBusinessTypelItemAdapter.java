/*
 * Fills a GridView of business-type cells, each with an icon and a name, from a list of
 * BusinessType entries. Cells are inflated against the grid without being attached, and their
 * views are cached in a ViewHolder kept in the cell's tag. Icons are loaded with Glide from a
 * fixed server prefix joined with the item's icon path.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.entity.BusinessType;

import java.util.List;

public class HomeFragBusinessTypelItemAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<BusinessType> items;
    public boolean show = false;
    private Context context;
    private static final String TAG = "HomeFragBusinessTypelIt";
    private GridView gridView;

    /**
     * The grid reference and the list are both held as given; getCount and getItem read the list
     * directly.
     */
    public HomeFragBusinessTypelItemAdapter(Context context, List<BusinessType> items, GridView gridView) {
        this.context = context;
        this.items = items;
        this.gridView = gridView;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BusinessType getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

      @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Passing the parent with attachToRoot false lets the cell use the grid's layout
            // parameters, while the GridView itself adds the view.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_homefrag, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivGoodUrl =  (ImageView) convertView.findViewById(R.id.iv_homefrag_BusinessType);
            viewHolder.tvBusinessTypeName = (TextView) convertView.findViewById(R.id.tv_homefrag_BusinessType);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();
          Log.d(TAG, "url: " + "http://203.0.113.10:8080/IntegralShop"+ getItem(position).getIcon());
        // Only icon paths longer than five characters are requested, so a 4-character path is
        // skipped. DiskCacheStrategy.SOURCE keeps the original downloaded data in the disk cache,
        // and the normal business-type image is shown while loading and on error.
        if (getItem(position).getIcon() != null&&getItem(position).getIcon().length()>5) {
            Glide.with(context).load("http://203.0.113.10:8080/IntegralShop" + getItem(position).getIcon())
                    .error(R.mipmap.homefrag_businesstype_narmal)
                    .placeholder(R.mipmap.homefrag_businesstype_narmal)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewHolder.ivGoodUrl);
        }
              if (getItem(position).getName() != null) {
                  // Joining with an empty string turns the name into the text that is set.
                  viewHolder.tvBusinessTypeName.setText(""+getItem(position).getName());
              }
        return convertView;
    }

    class ViewHolder {
        ImageView ivGoodUrl;
        TextView tvBusinessTypeName;
    }


}
