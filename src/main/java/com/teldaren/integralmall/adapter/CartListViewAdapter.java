/*
 * Binds shopping-cart entries to list rows and turns each row's delete, plus, minus and select
 * controls into POST requests to the shop server. getView reuses a row's ViewHolder through the
 * view tag, fills name, count, type and cost, then attaches new listeners that capture the row
 * position and its Cart. Each reply handler parses the JSON reply. Only a status string of "200"
 * counts as success: the handler then passes the change to the hosting CartActivity through
 * addOrReduceGood or countSelectGoodIntegral, or flips the item's selection itself. Any other
 * status shows a toast, and the shared date field holds the payload of the last plus or minus tap.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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
import com.teldaren.integralmall.activity.CartActivity;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.entity.Cart;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CartListViewAdapter extends BaseAdapter {

	private static final String TAG = "CartListViewAdapter";

	/**
	 * Payload for the most recent plus or minus tap, rebuilt on every tap just before its request
	 * is sent and shared by all rows.
	 */
	private String date;

	/**
	 * Child views of one row, looked up only when the row is first inflated and then kept as the
	 * row view's tag.
	 */
	class ViewHolder{
		
		TextView tvGoodName;
		TextView tv_GoodIntegral;
		TextView tvType;
		TextView  tv_reduce;
		TextView tv_number;
		TextView tv_add;
		ImageView iv_goodphoto;
		ImageView iv_select,iv_delete;
		
	}
	
	public boolean show = false;
	   private Context context;
	   private LayoutInflater inflater;
	   private List<Cart> items;
	   private ListView listView;
	   
	   /**
	    * context must be a CartActivity, because the minus check and every reply handler cast it
	    * to that type; any other Context throws ClassCastException when a tap or reply arrives.
	    */
	   public CartListViewAdapter(Context context, List<Cart> items,ListView listView) {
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
	   public Cart getItem(int i) {
	       return items.get(i);
	   }

	   @Override
	   public long getItemId(int i) {
	       return i;
	   }

	   @Override
	   public View getView(final int i, View view, ViewGroup viewGroup) {
		   ViewHolder viewHolder = null;

		   // item and i are final so the listeners created below capture this binding's entry and
		   // position; a recycled row gets fresh listeners on each bind, replacing the previous
		   // entry's.
		   final Cart item = getItem(i);
	           if (view == null) {

	                   view = inflater.inflate(R.layout.item_lsv_cart, null);
					   viewHolder = new ViewHolder();

					   viewHolder.tvGoodName = (TextView)view.findViewById(R.id.tv_cart_lsvitem_goodname);
					   viewHolder.tv_GoodIntegral= (TextView) view.findViewById(R.id.tv_cart_lsvitem_goodintegral);
					   viewHolder.tvType= (TextView) view.findViewById(R.id.tv_cart_type);
					   viewHolder.tv_reduce = (TextView) view.findViewById(R.id.tv_cart_lsvitem_reduce);
					   viewHolder.tv_number= (TextView) view.findViewById(R.id.tv_cart_lsvitem_number);
					   viewHolder.tv_add= (TextView) view.findViewById(R.id.tv_cart_lsvitem_add);
					   viewHolder.iv_select = (ImageView) view.findViewById(R.id.iv_cart_lsvitem_select);
					   viewHolder.iv_delete= (ImageView) view.findViewById(R.id.iv_cart_lsvitem_delete);
					   viewHolder.iv_goodphoto = (ImageView) view.findViewById(R.id.iv_cart_lsvitem_goodphoto);

				   view.setTag(viewHolder);

	           }else{
				   viewHolder = (ViewHolder)view.getTag();
			   }

		       if (item.getName() != null ) {

			       // Names over 20 characters are cut, so a 25-character name shows its first 20
			       // characters followed by "...". A null name leaves whatever text the row
			       // already had.
			       if (item.getName().length()>20){

				       viewHolder.tvGoodName.setText(item.getName().substring(0,20)+"...");
			       } else {

				       viewHolder.tvGoodName.setText(item.getName());
			       }
		       }
			   if (item.getNum() != 0 ) {

				   viewHolder.tv_number.setText(item.getNum()+"");
			   }

			   // A null or empty remark clears the type line, so a recycled row does not keep
			   // another entry's type.
			   if (!TextUtils.isEmpty(item.getRemark())) {

				   viewHolder.tvType.setText("类型："+item.getRemark());
			   } else {

				   viewHolder.tvType.setText("");
			   }

				Log.e("TAG", "item.getType():" +item.getType());

			   // Type 1 items show their integral cost, and every other type shows the price in
			   // yuan.
			   if (item.getType() == 1) {


					viewHolder.tv_GoodIntegral.setText(item.getIntegral()+"积分");
			   } else {

				   viewHolder.tv_GoodIntegral.setText("原价："+item.getPrice()+"元");
			   }

			// The item's image path is appended to the server root, and the placeholder is shown
			// if the load fails.
			Glide.with(context).load("http://203.0.113.10:8080/IntegralShop"+item.getImg()).error(R.mipmap.cartandhomefrag_place_bg).
				   into(viewHolder.iv_goodphoto);

		   //点击删除图片弹出dialog框
			viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The delete request is sent only from the positive button; the negative
					// button has no listener and just dismisses the dialog.
					final AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("确认要删除这件宝贝吗？");
					builder.setNegativeButton("取消", null);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The form field jsonString carries the user id as a quoted string and
							// ioId as the raw id_id value.
							OkHttpUtils.post()
									.url("http://203.0.113.10:8080/IntegralShop/main/delShoppingCards")
									.addParams("jsonString", "{uid:"+"\""+ MyApplication.user.getUserId()+"\""+",ioId:"+item.getId_id()+"}")
									.build().execute(new StringCallback() {

								// Network failures are only logged, so the row and the activity
								// stay unchanged.
								@Override
								public void onError(Call call, Exception e, int id) {

									Log.d(TAG, "myShoppingCards.onError: " +e);
								}

								@Override
								public void onResponse(String response, int id) {

									Log.d(TAG, "myShoppingCards.onResponse: " +response);

									// A reply that is not JSON or has no status key throws
									// JSONException, which is only printed: no toast and no
									// change.
									try {
										JSONObject jb = new JSONObject(response);

										if( jb.has("info")){
											String info  = jb.getString("info");
										}
										String status  = jb.getString("status");

										Log.i(TAG, "response=" + response);

										// On "200" the activity receives the bind-time position i
										// with DELETEGOOD.
										if (status.equals("200")){

											((CartActivity)context).addOrReduceGood(i, CartActivity.DELETEGOOD);

										}else {

											((CartActivity)context).toast("服务器繁忙");
										}
									} catch (JSONException e) {

										e.printStackTrace();
									}

								}
							});
						}
					});

					builder.show();
				}
			});

		   //点击 + 按钮
			viewHolder.tv_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Plus sends num 1 for the item's is_id. A remark, when present, goes through
					// JSONObject.quote, which wraps it in quotes and escapes special characters.
					// ioType is 2 for zero-integral items and 1 otherwise, so integral 0 gives
					// ioType:2.
					if (TextUtils.isEmpty(item.getRemark())) {

						date = "{uid:'"+ MyApplication.user.getUserId()+"'"+",isId:"+item.getIs_id()+",num:"+1+",ioType:"+(item.getIntegral()==0? 2:1)+"}";

					} else {
						date = "{uid:'"+ MyApplication.user.getUserId()+"'"+",isId:"+item.getIs_id()+",num:"+1+",remark:"+JSONObject.quote(item.getRemark())+",ioType:"+(item.getIntegral()==0? 2:1)+"}";
					}
					Log.e("TAG", "数据返回："+date);

					OkHttpUtils.post()
							.url("http://203.0.113.10:8080/IntegralShop/main/addOrDecShoppingCards")
							.addParams("jsonString", date)
							.build().execute(new StringCallback() {

						@Override
						public void onError(Call call, Exception e, int id) {

							Log.d(TAG, "myShoppingCards.onError: " +e);
						}

						@Override
						public void onResponse(String response, int id) {

							Log.d(TAG, "myShoppingCards.onResponse: " +response);

							try {

								JSONObject jb = new JSONObject(response);
								if( jb.has("info")){
									String info  = jb.getString("info");
								}
								String status  = jb.getString("status");

								Log.i(TAG, "response=" + response);

								// On "200" the activity gets ADDGOOD for position i; the displayed
								// count is not touched here.
								if (status.equals("200")){

									((CartActivity)context).addOrReduceGood(i, CartActivity.ADDGOOD);

								}else {

									((CartActivity)context).toast("服务器繁忙");
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}

						}
					});

				}
			});

		   //点击 - 按钮
			viewHolder.tv_reduce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The count is read from the list at tap time, and a count of exactly 1 blocks
					// the decrement with a toast and sends nothing.
					int number =items.get(i).getNum();
					if (number==1){

						((CartActivity)context).toast("不能再少了！！！");
					} else {

						if (TextUtils.isEmpty(item.getRemark())) {

							// Same payload as plus but with num -1, so an integral item with no
							// remark sends num:-1 and ioType:1.
							date = "{uid:'"+ MyApplication.user.getUserId()+"'"+",isId:"+item.getIs_id()+",num:"+-1+",ioType:"+(item.getIntegral()==0? 2:1)+"}";

						} else {
							date = "{uid:'"+ MyApplication.user.getUserId()+"'"+",isId:"+item.getIs_id()+",num:"+-1+",remark:"+JSONObject.quote(item.getRemark())+",ioType:"+(item.getIntegral()==0? 2:1)+"}";
						}
						Log.e("TAG", "数据返回："+date);

						OkHttpUtils.post()
								.url("http://203.0.113.10:8080/IntegralShop/main/addOrDecShoppingCards")
								.addParams("jsonString", date)
								.build().execute(new StringCallback() {

							@Override
							public void onError(Call call, Exception e, int id) {

								Log.d(TAG, "myShoppingCards.onError: " +e);
							}

							@Override
							public void onResponse(String response, int id) {

								Log.d(TAG, "myShoppingCards.onResponse: " +response);

								try {

									JSONObject jb = new JSONObject(response);
									if( jb.has("info")){
										String info  = jb.getString("info");
									}
									String status  = jb.getString("status");

									Log.i(TAG, "response=" + response);

									// On "200" the activity gets REDUCEGOOD for position i.
									if (status.equals("200")){

										((CartActivity)context).addOrReduceGood(i, CartActivity.REDUCEGOOD);

									}else {

										((CartActivity)context).toast("服务器繁忙");
									}
								} catch (JSONException e) {

									e.printStackTrace();
								}

							}
						});
					}

				}
			});

		   		// Status 0 shows the unselected icon and any other value shows the selected one.
		   		viewHolder.iv_select.
				 setImageResource((item.getStatus()==0?
						 R.mipmap.addressac_unselected :
						 R.mipmap.addressac_selected));
			// The callbacks write to whatever row this holder shows when the reply arrives.
			final ViewHolder finalHolder = viewHolder;

			viewHolder.iv_select.setOnClickListener(new View.OnClickListener() {
				   @Override
				   public void onClick(View view) {
					   // Each tap toggles: an unselected item sends status 1 for its id_id, a
					   // selected one sends status 0. The local state changes only after a "200"
					   // reply.
					   if (item.getStatus()==0){
						   OkHttpUtils.post()
								   .url("http://203.0.113.10:8080/IntegralShop/main/checkedOrNoIntegralShops")
								   .addParams("jsonString", "{status:1,arr:["+item.getId_id()+"]"+"}")
								   .build().execute(new StringCallback() {

							   @Override
							   public void onError(Call call, Exception e, int id) {

								   Log.d(TAG, "myShoppingCards.onError: " +e);
							   }

							   @Override
							   public void onResponse(String response, int id) {

								   Log.d(TAG, "myShoppingCards.onResponse: " +response);
								   try {

									   JSONObject jb = new JSONObject(response);
									   if( jb.has("info")){
										   String info  = jb.getString("info");
									   }
									   String status  = jb.getString("status");

									   Log.i(TAG, "response=" + response);

									   if (status.equals("200")){


										   finalHolder.iv_select.setImageResource(R.mipmap.addressac_selected);
										   // The Cart's status is updated before
										   // notifyDataSetChanged, so the rebind draws the same
										   // icon that was just set.
										   item.setStatus(1);
										   notifyDataSetChanged();

										   // The subtotal multiplies the item's integral by the
										   // count text shown in the holder, not the Cart's num.
										   // For example, integral 50 with "3" shown gives 150,
										   // passed with flag 1 to add to the selected total.
										   int selectedIntegral=item.getIntegral()* Integer.valueOf(finalHolder.tv_number.getText().toString());
										   ((CartActivity)context).countSelectGoodIntegral(selectedIntegral,1);

									   }else {

										   ((CartActivity)context).toast("服务器繁忙");
									   }
								   } catch (JSONException e) {

									   e.printStackTrace();
								   }

							   }
						   });
					   } else {

						   OkHttpUtils.post()
								   .url("http://203.0.113.10:8080/IntegralShop/main/checkedOrNoIntegralShops")
								   .addParams("jsonString", "{status:0,arr:["+item.getId_id()+"]"+"}")
								   .build().execute(new StringCallback() {

							   @Override
							   public void onError(Call call, Exception e, int id) {

								   Log.d(TAG, "myShoppingCards.onError: " +e);
							   }

							   @Override
							   public void onResponse(String response, int id) {

								   Log.d(TAG, "myShoppingCards.onResponse: " +response);
								   try {

									   JSONObject jb = new JSONObject(response);
									   if( jb.has("info")){
										   String info  = jb.getString("info");
									   }
									   String status  = jb.getString("status");

									   Log.i(TAG, "response=" + response);

									   if (status.equals("200")){

										   finalHolder.iv_select.setImageResource(R.mipmap.addressac_unselected);
										   item.setStatus(0);
										   notifyDataSetChanged();

										   // Same subtotal as on selection, passed with flag 0 so
										   // the activity takes it off the selected total.
										   int selectedIntegral=item.getIntegral()* Integer.valueOf(finalHolder.tv_number.getText().toString());
										   ((CartActivity)context).countSelectGoodIntegral(selectedIntegral,0);

									   }else {

										   ((CartActivity)context).toast("服务器繁忙");
									   }
								   } catch (JSONException e) {

									   e.printStackTrace();
								   }

							   }
						   });
					   }
				   }
			   });

	       return view;
	   }

}
