/*
 * Binds a list of integral goods to list rows, each showing a name, a price line and a remotely
 * loaded image. getView inflates a row only when no recycled view is given, caches its child views
 * in a ViewHolder tag, then fills them from the item at that position.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.entity.IntegralGood;

import java.text.DecimalFormat;
import java.util.List;

public class IntegralGoodSearchItemAdapter extends BaseAdapter{
	private Context context;
	private List<IntegralGood> items;
	private LayoutInflater inflater;
	private ListView lsv;
	public boolean show = false;
	public IntegralGoodSearchItemAdapter(Context context,List<IntegralGood> items,ListView list) {
		this.context = context;
		this.items = items;
		this.lsv = list;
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
		// Ids are just positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no row to reuse, so one is inflated and its views are
		// looked up once; otherwise the cached holder is read from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_integral_good, parent,false);
			holder = new ViewHolder();
			holder.ivGoodUrl = (ImageView) convertView.findViewById(R.id.iv_item_integralgoodsearch_phote);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_integralgoodsearch_typename);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_item_integralgoodsearch_integral);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// A null name leaves whatever text the recycled row showed before.
		if (getItem(position).getName() != null) {
			holder.tv_name.setText(getItem(position).getName()+"");
		}

		// The price view is only ever made visible here, never hidden.
		if (getItem(position).getIntegral()>0) {
			holder.tv_price.setVisibility(View.VISIBLE);
		}
		// Type 1 shows the integral count with a points suffix. Other types show the price with
		// two decimals, so 12.5 gives "12.50" and 0.5 gives ".50".
		if (getItem(position).getType() == 1) {
			holder.tv_price.setText(getItem(position).getIntegral()+"积分");	
		} else {
			holder.tv_price.setText("原价:"+new DecimalFormat("#.00").format(getItem(position).getPrice())+"元");
		}
		// The item's image path is appended to a fixed server base, and a placeholder drawable is
		// shown if loading fails.
		Glide.with(context).load("http://203.0.113.10:8080/IntegralShop" + getItem(position).getGoodImgUrl()).error(R.mipmap.cartandhomefrag_place_bg).into(holder.ivGoodUrl);
		

		return convertView;
	}

	class ViewHolder {
		//商品名称
		TextView tv_name;
		//商品图片
		ImageView ivGoodUrl;
		//积分或原价
		TextView tv_price;
		TextView tv_remark;

	}
}
