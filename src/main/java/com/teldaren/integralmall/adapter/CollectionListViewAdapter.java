/*
 * Binds collected shops to list rows, showing a name, a cover image, an address, a phone line and
 * up to five stars. getView inflates a row only once and keeps its child views in a ViewHolder
 * stored as the view's tag, then writes each field for the current entry. Long names and addresses
 * are cut with an ellipsis, and the number of stars shown follows fixed star_level thresholds.
 * Rows carry no listeners, and image loads are the only requests made.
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
import com.teldaren.integralmall.entity.Collection;

import java.util.List;

public class CollectionListViewAdapter extends BaseAdapter {

	private static final String TAG = "CollectionListViewAdapt";

	/**
	 * Child views of one row, looked up only when the row is first inflated.
	 */
	class ViewHolder{
		ImageView ivPhoto;
		TextView tvTypeName;
		TextView tvAddress;
		TextView tvLoaction;
		TextView tvTwoCateGray;
		TextView tvPrice;

		ImageView iv_StarOne;
		ImageView iv_StarTwo;
		ImageView iv_StarThree;
		ImageView iv_StarFour;
		ImageView iv_StarFive;
	}
	
	public boolean show = false;
	   private Context context;
	   private LayoutInflater inflater;
	   private List<Collection> items;
	   private ListView listView;
	   
	   public CollectionListViewAdapter(Context context, List<Collection> items, ListView listView) {
	       this.context = context;
	       this.items = items;
		   this.listView=listView;

	       inflater = LayoutInflater.from(this.context);
	   }

	   @Override
	   public int getCount() {
	       return items.size();
	   }
	   @Override
	   public Collection getItem(int i) {
	       return items.get(i);
	   }
	   /**
	    * The position doubles as the id, so ids change whenever entries are inserted or removed
	    * before it.
	    */
	   @Override
	   public long getItemId(int i) {
	       return i;
	   }
	   
	   @Override
	   public View getView(final int i, View view, ViewGroup viewGroup) {

		   ViewHolder viewHolder = null;
		   final Collection item = getItem(i);
	           if (view == null) {

	                   view = inflater.inflate(R.layout.item_lsv_collection, null);
					   viewHolder = new ViewHolder();
					   
					   viewHolder.ivPhoto = (ImageView)view.findViewById(R.id.iv_collection_lsvitem_photo);
					   viewHolder.tvTypeName = (TextView)view.findViewById(R.id.tv_collection_lsvitem_name);
					   viewHolder.tvAddress = (TextView)view.findViewById(R.id.tv_collection_lsvitem_address);
					   viewHolder.tvLoaction = (TextView)view.findViewById(R.id.tv_collection_lsvitem_location);
					   viewHolder.tvTwoCateGray = (TextView)view.findViewById(R.id.tv_collection_lsvitem_twocategrayname);
					   
					   viewHolder.iv_StarOne= (ImageView) view.findViewById(R.id.iv_collection_lsvitem_one);
					   viewHolder.iv_StarTwo= (ImageView) view.findViewById(R.id.iv_collection_lsvitem_two);
					   viewHolder.iv_StarThree= (ImageView) view.findViewById(R.id.iv_collection_lsvitem_three);
					   viewHolder.iv_StarFour= (ImageView) view.findViewById(R.id.iv_collection_lsvitem_four);
					   viewHolder.iv_StarFive= (ImageView) view.findViewById(R.id.iv_collection_lsvitem_five);
					   view.setTag(viewHolder);

	           }else{
				   viewHolder = (ViewHolder)view.getTag();
			   }

		       if (item.getName() != null ) {

			       // Names over 10 characters show their first 10 plus "...", so a 12-character
			       // name loses its last 2. A null name keeps the reused row's old text.
			       if (item.getName().length()>10){

				       viewHolder.tvTypeName.setText(item.getName().substring(0,10)+"...");
			       } else {

				       viewHolder.tvTypeName.setText(item.getName()+"");
			       }
		       }

			   // A null cover loads nothing; the row's earlier load is cleared and the placeholder shown.
			   if (item.getCover() != null ) {


				   Log.d(TAG, "UrlConstant.photodownloadurl+item.getCover(): "+"http://203.0.113.10:8080/IntegralShop"+item.getCover());
					// asBitmap and dontAnimate load the cover as a still bitmap without a fade.
					// The placeholder shows while loading and again if the load fails.
					Glide.with(context).load("http://203.0.113.10:8080/IntegralShop"+item.getCover()).asBitmap()
							.dontAnimate().error(R.mipmap.nearbyac_photo_place).placeholder(R.mipmap.nearbyac_photo_place).
						   into(viewHolder.ivPhoto);
			   } else {
				   Glide.clear(viewHolder.ivPhoto);
				   viewHolder.ivPhoto.setImageResource(R.mipmap.nearbyac_photo_place);
			   }

			   if(item.getAddress()!=null){
				   // Addresses are cut the same way, at 20 characters.
				   if (item.getAddress().length()>20){

					   viewHolder.tvAddress.setText(item.getAddress().substring(0,20)+"...");
				   } else {

					   viewHolder.tvAddress.setText(item.getAddress()+"");
				   }
			   }

			   // The phone line is hidden when tel is null, so a recycled row never shows a
			   // previous shop's number.
			   if (item.getTel() != null ) {

				   viewHolder.tvTwoCateGray.setVisibility((View.VISIBLE));
				   viewHolder.tvTwoCateGray.setText("电话： "+ item.getTel());
			   } else {

				   viewHolder.tvTwoCateGray.setVisibility((View.GONE));
			   }

			   //判断星级数目
			   if (item.getStar_level() >=5.0){

				   // The threshold cascade effectively floors star_level: 3.7 shows three stars,
				   // 5.5 shows five, and anything under 1.0 shows none. Every branch sets all five
				   // views, so a recycled row never keeps stars from an earlier entry.
				   viewHolder.iv_StarOne.setVisibility(View.VISIBLE);
				   viewHolder.iv_StarTwo.setVisibility(View.VISIBLE);
				   viewHolder.iv_StarThree.setVisibility(View.VISIBLE);
				   viewHolder.iv_StarFour.setVisibility(View.VISIBLE);
				   viewHolder.iv_StarFive.setVisibility(View.VISIBLE);

			   } else if (item.getStar_level() >=4.0) {

				   viewHolder.iv_StarOne.setVisibility(View.VISIBLE);
				   viewHolder.iv_StarTwo.setVisibility(View.VISIBLE);
				   viewHolder.iv_StarThree.setVisibility(View.VISIBLE);
				   viewHolder.iv_StarFour.setVisibility(View.VISIBLE);
				   viewHolder.iv_StarFive.setVisibility(View.GONE);

			   }else if (item.getStar_level() >=3.0){

				   viewHolder.iv_StarOne.setVisibility(View.VISIBLE);
				   viewHolder.iv_StarTwo.setVisibility(View.VISIBLE);
				   viewHolder.iv_StarThree.setVisibility(View.VISIBLE);
				   viewHolder.iv_StarFour.setVisibility(View.GONE);
				   viewHolder.iv_StarFive.setVisibility(View.GONE);
			   }else if (item.getStar_level() >=2.0){

				   viewHolder.iv_StarOne.setVisibility(View.VISIBLE);
				   viewHolder.iv_StarTwo.setVisibility(View.VISIBLE);
				   viewHolder.iv_StarThree.setVisibility(View.GONE);
				   viewHolder.iv_StarFour.setVisibility(View.GONE);
				   viewHolder.iv_StarFive.setVisibility(View.GONE);

			   }else if (item.getStar_level() >=1.0){

				   viewHolder.iv_StarOne.setVisibility(View.VISIBLE);
				   viewHolder.iv_StarTwo.setVisibility(View.GONE);
				   viewHolder.iv_StarThree.setVisibility(View.GONE);
				   viewHolder.iv_StarFour.setVisibility(View.GONE);
				   viewHolder.iv_StarFive.setVisibility(View.GONE);

			   }else {
				   viewHolder.iv_StarOne.setVisibility(View.GONE);
				   viewHolder.iv_StarTwo.setVisibility(View.GONE);
				   viewHolder.iv_StarThree.setVisibility(View.GONE);
				   viewHolder.iv_StarFour.setVisibility(View.GONE);
				   viewHolder.iv_StarFive.setVisibility(View.GONE);
			   }
	       return view;
	   }
}
