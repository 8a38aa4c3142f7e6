/*
 * Binds a list of Good entries into order-confirmation rows that show each good's image, shop
 * name, quantity and either its points or its price. The ioType given to the constructor picks the
 * figure: 1 shows points, 2 or 3 show the original price, and any other value decides per item by
 * whether its integral is positive. Rows are recycled through a ViewHolder stored in each row's
 * tag, and all data comes directly from the list given to the constructor.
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
import com.teldaren.integralmall.entity.Good;

import java.util.List;

public class ConfirmOrderListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Good> items;
    public boolean show = false;
    private Context context;
    private static final String TAG = "ConfirmOrderListViewAda";
    private ListView listView;
    private int ioType;
    public ConfirmOrderListViewAdapter(Context context,  List<Good> items, ListView listView,
                                  int ioType) {
        this.context = context;
        this.items = items;
        this.listView = listView;
        this.ioType = ioType;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Good  getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Good item = getItem(position);
        ViewHolder viewHolder = null;
        // Only a missing convertView leads to inflation and lookups; recycled rows reuse the
        // holder kept in their tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_lsv_confirmorder, null);
            viewHolder = new ViewHolder();
            viewHolder.tvNum = (TextView) convertView
                    .findViewById(R.id.tv_item_confirmorder_num);
            viewHolder.tvTypeName = (TextView) convertView
                    .findViewById(R.id.tv_item_confirmorder_typename);
            viewHolder.tvIntegral = (TextView) convertView
                    .findViewById(R.id.tv_item_confirmorder_integral);
            viewHolder.tvPrice = (TextView) convertView
                    .findViewById(R.id.tv_item_confirmorder_price);
            viewHolder.ivPic = (ImageView) convertView
                    .findViewById(R.id.iv_item_confirmorder_pic);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();
        // The image path is joined to the server prefix and decoded as a bitmap without animation.
        // A null path clears any earlier load on this recycled view and shows the background
        // placeholder.
        if (null != item.getGoodImgUrl()) {
            Log.d(TAG, "url: " + "http://203.0.113.10:8080/IntegralShop" + item.getGoodImgUrl());
            Glide
                    .with(context)
                    .load("http://203.0.113.10:8080/IntegralShop" + item.getGoodImgUrl())// 网络图片的格式都是http://.....
                    .asBitmap()
                    .dontAnimate()
                    .error(R.mipmap.cartandhomefrag_place_bg)         // 资源id
                    .placeholder(R.mipmap.cartandhomefrag_place_bg)     // 资源id
                    .into(viewHolder.ivPic);                // ImageView实例
        } else {
            Glide.clear(viewHolder.ivPic);
            viewHolder.ivPic.setImageResource(R.mipmap.cartandhomefrag_place_bg);
        }
        if (null != item.getShop_name()) {
            // Names longer than 16 characters are cut to their first 13 characters plus "...". For
            // example, a 20-character name shows 13 characters and the ellipsis, while a
            // 16-character name shows in full.
            if(item.getShop_name().length()>16){
                viewHolder.tvTypeName.setText(item.getShop_name().substring(0, 13) + "...");
            }else{
                viewHolder.tvTypeName.setText(item.getShop_name());
            }
        }
        // A quantity of 0 leaves the count text unchanged; otherwise the text reads like "x3".
        if (0 != item.getNum()) {
            viewHolder.tvNum.setText("x"+item.getNum());
        }

        // With ioType 1 the price view is hidden only when the integral is non-zero; for a zero
        // integral this branch changes neither the text nor the visibility.
        if (ioType == 1) {
            if (0 != item.getIntegral()) {
                viewHolder.tvIntegral.setText(item.getIntegral() + "积分");
                viewHolder.tvPrice.setVisibility(View.GONE);
            }
        } else if(ioType==2||ioType==3){
            if (0 != item.getPrice()) {
                viewHolder.tvPrice.setText("原价： " + item.getPrice() + "元");
                viewHolder.tvIntegral.setVisibility(View.GONE);
            }
        }else {
            if (item.getIntegral() <= 0) {
                viewHolder.tvPrice.setText("原价： " + item.getPrice() + "元");
                viewHolder.tvPrice.setVisibility(View.VISIBLE);
                viewHolder.tvIntegral.setVisibility(View.GONE);
            } else {
                viewHolder.tvIntegral.setText(item.getIntegral() + "积分");
                viewHolder.tvIntegral.setVisibility(View.VISIBLE);
                viewHolder.tvPrice.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tvTypeName;
        TextView tvNum;
        TextView tvPriceDesc;
        TextView tvPrice;
        TextView tvIntegral;
        ImageView ivPic;
    }

}
