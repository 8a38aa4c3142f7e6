/*
 * Lists integral-mall goods orders. Each row shows a goods picture, name, item count, a total that
 * depends on the order type, and the order date. getView reuses rows through a ViewHolder tag and
 * reads every field straight from the order at that position.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.entity.IntegralGoodOrder;

import java.text.DecimalFormat;
import java.util.List;

public class OrderListViewAdapter extends android.widget.BaseAdapter{
	
	// 上下文对象
	private Context context;
	// 数据
	private List<IntegralGoodOrder> items;
	// 标识
	private static final String TAG = "OrderListViewAdapter";
	// LayoutInflater
	private LayoutInflater inflater;
	// 是否显示
	public boolean show = false;
	// ListView
	private ListView listView;
	
	/**
	 * Keeps the caller's list by reference; row count and content follow that list.
	 */
	public OrderListViewAdapter(Context context, List<IntegralGoodOrder> items, ListView listView) {
        this.context = context;
        this.items = items;
        this.listView = listView;
        this.inflater = LayoutInflater.from(context);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// An empty list shows no rows, and a null list throws.
		return items.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public IntegralGoodOrder getItem(int position) {
		return items.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is assigned on both paths: new views get a fresh holder stored as their tag,
		// and recycled views return theirs.
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lsv_order, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_item_goodorder_pic);
			holder.tvTypeName = (TextView) convertView.findViewById(R.id.tv_item_goodorder_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_goodorder_time);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_item_goodorder_price);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_item_goodorder_num);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A picture is loaded only when its path is longer than five characters; the path is
		// appended to the server base address. Otherwise the row's earlier load is cleared and the
		// placeholder shown.
		if(getItem(position).getImg() != null && getItem(position).getImg().length() > 5){
			Glide.with(context)
			.load("http://203.0.113.10:8080/IntegralShop"+getItem(position).getImg())
			.asBitmap() // ->添加支持bitmap
			.dontAnimate().error(R.mipmap.nearbyac_photo_place).placeholder(R.mipmap.nearbyac_photo_place)
			.into(holder.ivPic);
		}else{
			// Cancels any load still pending on a recycled view, so an earlier order's picture
			// cannot arrive after the placeholder.
			Glide.clear(holder.ivPic);
			holder.ivPic.setImageResource(R.mipmap.nearbyac_photo_place);
		}
		
		// 设置控件的值
		holder.tvTypeName.setText(getItem(position).getName());
		// An order with num 3 shows 共3件商品.
		holder.tvNum.setText("共" + getItem(position).getNum() + "件商品");
		// Type 1 adds integral amounts as ints: a total_integral of 200 plus an integral_postage
		// of 10 shows 积分消费:210分. Types 2, 3 and 4 add total price and postage instead.
		if(getItem(position).getOrder_type()== 1){// 积分消费 订单
			int price = getItem(position).getTotal_integral() 
					+ getItem(position).getIntegral_postage() ;
			// 设置
			holder.tvPrice.setText("积分消费:" + price + "分");
		}else if(getItem(position).getOrder_type()== 2){ // 金额消费
			// 总金额
			double totalPrice = getItem(position).getTotal_price()
					+ getItem(position).getPostage();
			// Money totals use two decimals, so 12.5 plus 3 postage shows 金额消费:15.50元.
			holder.tvPrice.setText("金额消费:" + new DecimalFormat("0.00").format(totalPrice) + "元");
		}else if(getItem(position).getOrder_type()== 3){ // 钱包消费
			// 总金额
			double totalPrice = getItem(position).getTotal_price()
					+ getItem(position).getPostage();
			holder.tvPrice.setText("钱包消费:" + new DecimalFormat("0.00").format(totalPrice) + "元");
		}else if(getItem(position).getOrder_type()== 4){ // 购物券消费
			// 总金额
			double totalPrice = getItem(position).getTotal_price()
					+ getItem(position).getPostage();
			holder.tvPrice.setText("购物券消费:" + new DecimalFormat("0.00").format(totalPrice) + "元");
		}
		// Keeps the first ten characters of the creation string, so cr_dt must be non-null and at
		// least ten characters long or this throws.
		holder.tvTime.setText(getItem(position).getCr_dt().substring(0, 10));
		// The returned view always carries its ViewHolder tag for later reuse.
		return convertView;
	}

	// ViewHolder内部类
	class ViewHolder {
		ImageView ivPic;
		TextView tvTypeName;
		TextView tvPrice;
		TextView tvNum;
		TextView tvTime;
	}

}
