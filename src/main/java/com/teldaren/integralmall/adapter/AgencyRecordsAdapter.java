/*
 * Lists a user's agency applications, one row each, with a title, message and time chosen from the
 * record's status code: 0 submitted, 1 approved, 2 rejected. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.entity.Agency;

import java.util.List;

public class AgencyRecordsAdapter extends android.widget.BaseAdapter
{
	
	private Context context;
	private LayoutInflater inflater;
	public boolean show = false;
	private List<Agency> items;
	public AgencyRecordsAdapter(Context context, List<Agency> items)
	{
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Agency getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Agency item = getItem(position);
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_agencyrecords_lsv, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_comm_title);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_comm_msg);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_comm_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		//title
		if (item.getStatus()==1){
			holder.tvTitle.setText("您的申请已经通过审核");
		}else if(item.getStatus()==0) {
			holder.tvTitle.setText("您的申请已经提交");
		}else if (item.getStatus()==2){
			holder.tvTitle.setText("您的申请已被拒绝");
		}

		//内容
		if (item.getName()!=null){
			if (item.getStatus()==1){
				holder.tvContent.setText(item.getName()+"成为"+item.getProvince()+item.getCity()+"市代理");
			}else if (item.getStatus()==0){
				holder.tvContent.setText(item.getName()+"提交申请"+item.getProvince()+item.getCity()+"市代理");
			}else if(item.getStatus()==2){
				holder.tvContent.setText(item.getName()+"提交申请"+item.getProvince()+item.getCity()+"市代理被拒绝");
			}
		}



		//时间
		if (item.getCrtime()!=null){
			if (item.getStatus()==1){
				holder.tvTime.setText(item.getUptime());
			}else if(item.getStatus()==0){
				holder.tvTime.setText(item.getCrtime());
			}else if (item.getStatus()==2){

				if (item.getUptime()!=null){
					holder.tvTime.setText(item.getUptime());
				}else{
					holder.tvTime.setText(item.getCrtime());
				}
			}
		}


		return convertView;
	}

	class ViewHolder
	{
		TextView tvTitle;
		TextView tvContent;
		TextView tvTime;
		
		
	}

}
