/*
 * Fills a GridView of goods cells from a list of IntegralGood entries, each cell showing an image,
 * a name, a current figure and a struck-through reference figure. The item's type picks the units
 * and the badge: 1 shows points, 2 shows yuan with a "自营" badge, and any other type shows yuan
 * with the badge hidden. Views are cached per cell in a ViewHolder kept in the tag, and each
 * getView call fetches the item again with getItem(position).
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.entity.IntegralGood;

import java.util.List;

public class MallFragmentItemAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<IntegralGood> items;
    public boolean show = false;
    private Context context;
    private static final String TAG = "MallFragmentItemAdapter";
    private GridView gridView;

    /**
     * The list is held by reference, so its contents at the time of each getView call decide what
     * the cells show.
     */
    public MallFragmentItemAdapter(Context context, List<IntegralGood> items, GridView gridView) {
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
    public IntegralGood getItem(int position) {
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
            // Inflating with the parent and attachToRoot false gives the cell the grid's layout
            // parameters without attaching it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_good, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivGoodUrl =  (ImageView) convertView.findViewById(R.id.iv_mallfrag_gv_item_photo);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_mallfrag_gv_item_goodname);
           viewHolder.tv_integral= (TextView) convertView.findViewById(R.id.tv_mallfrag_gv_item_integral);
            viewHolder.tv_price= (TextView) convertView.findViewById(R.id.tv_gv_item_price);
            viewHolder.tv_consult_price = (TextView) convertView.findViewById(R.id.tv_consult_price);
            convertView.setTag(viewHolder);
        }
        // The holder comes from the tag whether the cell was just inflated or recycled.
        viewHolder = (ViewHolder) convertView.getTag();
          Log.d(TAG, "url: "+"http://203.0.113.10:8080/IntegralShop"+getItem(position).getGoodImgUrl());
        // Only paths longer than five characters are requested; any other clears the cell's earlier
        // load and shows the placeholder. Priority.HIGH asks Glide to start this load ahead of normal
        // ones, and SOURCE keeps the original download on disk.
        if (getItem(position).getGoodImgUrl() != null&&getItem(position).getGoodImgUrl().length()>5) {
            Glide.with(context).load("http://203.0.113.10:8080/IntegralShop" + getItem(position).getGoodImgUrl()).placeholder(R.mipmap.mallfrag_good_diagram)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).priority(Priority.HIGH).into(viewHolder.ivGoodUrl);
        } else {
            Glide.clear(viewHolder.ivGoodUrl);
            viewHolder.ivGoodUrl.setImageResource(R.mipmap.mallfrag_good_diagram);
        }
           //晶子 type=1
        if (getItem(position).getType()==1) {
            // Type 1 shows both the integral and the consult price as points, and labels
            // tv_integral with "积分".
            viewHolder.tv_price.setText(getItem(position).getIntegral()+"积分");
            viewHolder.tv_integral.setText("积分");
            viewHolder.tv_integral.setVisibility(View.VISIBLE);
            viewHolder.tv_consult_price.setText(getItem(position).getBazaar_consult_price()+"积分");
            // setFlags sets the paint's flags to exactly the strike-through flag, replacing any
            // flags the paint had before.
            viewHolder.tv_consult_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//给原价加一个横线
          }
     //晶品type=2
        else if (getItem(position).getType()==2){
            // Type 2 shows the price in yuan and uses tv_integral as the "自营" badge.
            viewHolder.tv_price.setText(getItem(position).getPrice()+"元");
            viewHolder.tv_integral.setText("自营");
            viewHolder.tv_integral.setVisibility(View.VISIBLE);
            viewHolder.tv_consult_price.setText(getItem(position).getBazaar_consult_price()+"元");
            viewHolder.tv_consult_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//给原价加一个横线
        }
        else{
            // Any other type hides tv_integral, so a cell recycled from a type 1 or type 2 item
            // loses its badge.
            viewHolder.tv_price.setText(getItem(position).getPrice()+"元");
            viewHolder.tv_integral.setVisibility(View.GONE);
            viewHolder.tv_consult_price.setText(getItem(position).getBazaar_consult_price()+"元");
            viewHolder.tv_consult_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//给原价加一个横线

        }
         // Joining with an empty string turns the name into the text that is set.
         if (getItem(position).getName() != null) {
            viewHolder.tv_name.setText(""+getItem(position).getName());
        }
        return convertView;
    }

    /**
     * Caches the cell's child views so recycled cells skip findViewById.
     */
    class ViewHolder {
        ImageView ivGoodUrl;
          TextView tv_consult_price;
        TextView tv_remark;
        TextView tv_name;
        TextView tv_price;
        TextView tv_integral;
     }


}
