/*
 * Binds a list of Business entries to the search-result rows of a ListView. Each row shows a cover
 * image, the name, the sub-type name, the rebate text and the distance. getView inflates a row
 * only when no recycled view is given and keeps the row's children in a ViewHolder tag. It then
 * fills each field from the entry at that position. Distance is shown in metres below 1000 and in
 * kilometres from 1000 up.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.entity.Business;

import java.text.DecimalFormat;
import java.util.List;

public class BusinessSearchItemAdapter extends android.widget.BaseAdapter {
    private static final String TAG = "BusinessSearchItemAdapt";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference, not copied; getCount and getItem read it directly on each call.
     */
    private List<Business> items;
    private ListView lsv;
    public boolean show=false;

    public BusinessSearchItemAdapter(Context context, List<Business> linkedList, ListView lsv){
        super();
        this.context=context;
        this.items=linkedList;
        this.lsv=lsv;
        inflater=LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Business getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Business business = getItem(position);
        if (convertView == null) {
            // Inflating against the parent without attaching lets the row use the parent's layout
            // params, while ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lsv_integralgoodsearch, parent,false);
            viewHolder = new ViewHolder();
            viewHolder.ivGoodUrl = (ImageView) convertView
                    .findViewById(R.id.iv_item_integralgoodsearch_phote);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_integralgoodsearch_typename);
            viewHolder.tv_price=(TextView)convertView.findViewById(R.id.tv_item_integralgoodsearch_integral);
            viewHolder.tvLoaction = (TextView) convertView.findViewById(R.id.tv_item_integralgoodsearch_location);
            viewHolder.tvCategray=(TextView) convertView.findViewById(R.id.tv_item_integralgoodsearch_categray);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();
        // A non-null cover is loaded under the fixed server prefix, with the shop background shown
        // as placeholder and on error.
        if (business.getCover() != null) {

            Log.d(TAG, "getCover: "+ "http://203.0.113.10:8080/IntegralShop"+business.getCover());
            String cover =business.getCover();
            String price="";
            if (business.getRebate() != null && business.getRebate().contains("，")){
                Log.d(TAG, "contains(\"，\"): ");
                price = business.getRebate().split("，")[0];
            }else if (business.getRebate() != null && business.getRebate().contains(",")){
                Log.d(TAG, "contains(\",\"): ");
                 price = business.getRebate().split(",")[0];
            }
            Glide.with(context).load("http://203.0.113.10:8080/IntegralShop" + business.getCover()).error(R.mipmap.homefrag_shop_bg).placeholder(R.mipmap.homefrag_shop_bg).into(viewHolder.ivGoodUrl);

        } else {
            // Glide.clear cancels any load still bound to this recycled ImageView, so an earlier
            // row's image cannot land on top of the background set next.
            Glide.clear(viewHolder.ivGoodUrl);
            viewHolder.ivGoodUrl.setImageResource(R.mipmap.homefrag_shop_bg);
        }
        if (getItem(position).getName() != null) {
            viewHolder.tv_name.setText("" + getItem(position).getName());
        }

        if (getItem(position).getSub_type_name() != null) {
            viewHolder.tvCategray.setText("" + getItem(position).getSub_type_name());
        }
        // The price view shows the whole rebate text and is hidden when the rebate is null, so a
        // recycled row does not keep the previous entry's value.
        if (getItem(position).getRebate() != null) {
            viewHolder.tv_price.setText("" + getItem(position).getRebate());

            viewHolder.tv_price.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_price.setVisibility(View.GONE);
        }
        // Below 1000 the value is printed in metres with two decimals, so 850.5 gives 850.50米.
        // From 1000 up it is divided by 1000.0 and printed in kilometres, so 2340 gives 2.34千米.
        if (business.getLocation()<1000) {
            viewHolder.tvLoaction.setText(new DecimalFormat("0.00").format(business.getLocation())+"米");
        }else if (business.getLocation() >= 1000) {
            viewHolder.tvLoaction.setText(new DecimalFormat("0.00").format(business.getLocation()/1000.0)+"千米");
        }


        return convertView;
    }


    class ViewHolder {
        TextView tvCategray;
        ImageView ivGoodUrl;
        TextView tv_price;
        TextView tv_name;
        TextView tv_remark;
        TextView tvLoaction;
    }
}
