/*
 * Binds FoodPackage entries into package rows that show a name, a price, a shortened remark and a
 * photo. getView inflates a row and caches its child views once in a ViewHolder kept in the row's
 * tag, then fills them from the item at that position on every call. Photos are loaded through
 * Glide from a fixed server prefix joined with the item's path, with a placeholder while loading
 * and the app icon on failure.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.entity.FoodPackage;

import java.util.List;

public class FoodPackageListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<FoodPackage> items;
    public boolean show = false;
    private Context context;
    private static final String TAG = "FoodPackageListViewAdap";
    private ListView listView;

    public FoodPackageListViewAdapter(Context context, List<FoodPackage> items, ListView listView) {
        this.context = context;
        // The list is held by reference and backs getCount and getItem directly.
        this.items = items;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FoodPackage getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FoodPackage item = getItem(position);
        ViewHolder viewHolder = null;
        // Inflation and the findViewById lookups happen only for a new row; a recycled row
        // supplies its holder through its tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_lsv_foodpackage, null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView
                    .findViewById(R.id.tv_item_foodpackage_name);
            viewHolder.tvPrice = (TextView) convertView
                    .findViewById(R.id.tv_item_foodpackage_price);
            viewHolder.tvRemark = (TextView) convertView
                    .findViewById(R.id.tv_item_foodpackage_remark);
            viewHolder.ivPhoto = (ImageView) convertView
                    .findViewById(R.id.iv_item_foodpackage_photo);
            convertView.setTag(viewHolder);
        }
            viewHolder = (ViewHolder) convertView.getTag();
        if (null != item.getName()) {
            viewHolder.tvName.setText(item.getName());
        }
        // Only an exact price of 0.0 skips this, and it then clears the price view's text.
        if (0.0 != item.getPrice()) {
            viewHolder.tvPrice.setText(item.getPrice()+"元");
        } else {
            viewHolder.tvPrice.setText("");
        }
        if (null != item.getRemark()) {
            Log.d(TAG, "getRemark: "+item.getRemark());
            // Remarks longer than 10 characters are cut to their first 10 plus "...". For example,
            // a 12-character remark shows 10 characters and the ellipsis, while one of exactly 10
            // characters shows in full.
            if(item.getRemark().length()>10){
                viewHolder.tvRemark.setText(item.getRemark().substring(0,10)+"...");
            }else{
                viewHolder.tvRemark.setText(item.getRemark());
            }
         }
        // A non-null path starts a Glide load into the photo view. A null path cancels any load
        // still bound to this recycled view, so the previous row's photo cannot land here, and
        // then sets the placeholder.
        if (null != item.getUrl()) {
            Glide
                    .with(context)
                    .load("http://203.0.113.10:8080/IntegralShop" + item.getUrl())
                    .placeholder(R.mipmap.cartandhomefrag_place_bg)
                    .error(R.mipmap.app_icon)
                    .into(viewHolder.ivPhoto);
        } else {
            Glide.clear(viewHolder.ivPhoto);
            viewHolder.ivPhoto.setImageResource(R.mipmap.cartandhomefrag_place_bg);
        }

        return convertView;
    }

    /**
     * Holds the four child views found once per inflated row.
     */
    class ViewHolder {
        TextView tvName;
        TextView tvPrice;
        TextView tvRemark;
        ImageView ivPhoto;
    }


}
