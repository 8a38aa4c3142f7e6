/*
 * Binds FoodPackage entries into rows of editable fields, with the name, price and remark in
 * EditText views plus a photo. Each call fills the cached views of a recycled or newly inflated
 * row from the item at that position. Nothing in this adapter reads edited text back into the
 * items.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.entity.FoodPackage;

import java.util.List;

public class IntegralGoodFrontAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<FoodPackage> items;
    private Context context;
    private static final String TAG = "IntegralGoodFrontActiv";
    private ListView listView;

    /**
     * The list is held by reference and is the only source for getCount and getItem.
     */
    public IntegralGoodFrontAdapter(Context context, List<FoodPackage> items, ListView listView) {
        this.context = context;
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
        // Only a new row is inflated and searched; a recycled row brings its ViewHolder in its
        // tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_lsv_integralgoodfront, null);
            viewHolder = new ViewHolder();
            viewHolder.ivPhoto = (ImageView) convertView
                    .findViewById(R.id.iv_storefront_storeimageone);
            viewHolder.etName = (EditText) convertView
                    .findViewById(R.id.et_mybusiness_goodName);
            // The price field is the view with id et_mybusiness_ownerphone in this layout.
            viewHolder.etPrice = (EditText) convertView
                    .findViewById(R.id.et_mybusiness_ownerphone);
           viewHolder.etRemark = (EditText) convertView
                   .findViewById(R.id.et_goodfront_remark);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();

        if (null != item.getName()) {
            viewHolder.etName.setText(item.getName());
        }
        // Only an exact price of 0.0 skips this, and it then clears the price field.
        if (0.0 != item.getPrice()) {
            viewHolder.etPrice.setText(item.getPrice() + "元");
        } else {
            viewHolder.etPrice.setText("");
        }
        // The remark is shown whole, with no length cut.
        if (null != item.getRemark()) {
          viewHolder.etRemark.setText(item.getRemark());
         }
        // The photo is requested only when its path is longer than five characters; otherwise the
        // row's earlier load is cleared and the add-picture image shown. The add-picture image is
        // used both while loading and when the load fails.
        if (null != item.getUrl() && item.getUrl().length() > 5) {
            Log.d(TAG, "Url: " + "http://203.0.113.10:8080/IntegralShop" + item.getUrl());
            Glide
                    .with(context)
                    .load("http://203.0.113.10:8080/IntegralShop" + item.getUrl())
                    .error(R.mipmap.mybusiness_addpicture)
                    .placeholder(R.mipmap.mybusiness_addpicture)
                    .into(viewHolder.ivPhoto);
        } else {
            Glide.clear(viewHolder.ivPhoto);
            viewHolder.ivPhoto.setImageResource(R.mipmap.mybusiness_addpicture);
        }
        return convertView;
    }

    /**
     * Caches the three edit fields and the photo view of an inflated row.
     */
    class ViewHolder {
        EditText etName;
        EditText etPrice;
        EditText etRemark;
        ImageView ivPhoto;
    }
}
