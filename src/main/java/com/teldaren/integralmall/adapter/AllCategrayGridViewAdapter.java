/*
 * Fills a grid with business category names, sizing each name by its length. With eight or more
 * categories, the eighth cell (position 7) doubles as an expand toggle: while its item reports not
 * expanded, the cell shows the expand label with a drop-down arrow instead of the name. This class
 * only reads that item's expand flag and never changes it. Cells are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.entity.BusinessType;

import java.util.List;

public class AllCategrayGridViewAdapter extends android.widget.BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	public boolean show = false;
	private List<BusinessType> items;
	public AllCategrayGridViewAdapter(Context context, List<BusinessType> items){
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public BusinessType getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		final BusinessType item = getItem(position);
		ViewHolder viewHolder = null;
		if(contentView == null){
			// Inflated against the parent without attaching, so the cell takes the grid's layout
			// parameters.
			contentView = LayoutInflater.from(context).inflate(R.layout.item_gv_allcategray, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) contentView.findViewById(R.id.tv_allcategray_item_name);
			contentView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) contentView.getTag();
		}
		// The toggle cell exists only when there are at least eight items; with fewer, every cell
		// shows a plain name.
		if(getCount()>=8){
			if(position==7){
				// Collapsed: the name is replaced by the expand label in lighter grey. The arrow
				// gets bounds at its natural size first, because setCompoundDrawables draws
				// nothing without bounds.
				if(!item.isExpand()){//收起时候
					viewHolder.tv_name.setText("展开");
					viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.gray_999));
					Drawable dra = context.getResources().getDrawable(R.mipmap.drop_down);
					dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
					viewHolder.tv_name.setCompoundDrawablePadding(10);
					viewHolder.tv_name.setCompoundDrawables(null,null,dra,null);
				}else{//展开时
					// Five-character names get size 12 and names of four or fewer get size 16.
					// Names of six or more are cut to six characters plus "..." at size 12; for
					// example, a seven-character name keeps its first six. Every name must be
					// non-null because its length is read.
					if(items.get(position).getName().length()>4&&items.get(position).getName().length()<6){
						viewHolder.tv_name.setTextSize(12);
						viewHolder.tv_name.setText(""+items.get(position).getName());
					}else if(items.get(position).getName().length()<=4){
						viewHolder.tv_name.setTextSize(16);
						viewHolder.tv_name.setText(""+items.get(position).getName());
					}else{
						viewHolder.tv_name.setTextSize(12);
						viewHolder.tv_name.setText(items.get(position).getName().substring(0,6)+"...");
					}
					// Expanded: the arrow is cleared and the normal colour restored, since this
					// recycled cell may last have shown the toggle.
					viewHolder.tv_name.setCompoundDrawables(null,null,null,null);
					viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.gray_666));

				}
			}
			else if(position<7){
				if(items.get(position).getName().length()>4&&items.get(position).getName().length()<6){
					viewHolder.tv_name.setTextSize(12);
					viewHolder.tv_name.setText(""+items.get(position).getName());
				}else if(items.get(position).getName().length()<=4){
					viewHolder.tv_name.setTextSize(16);
					viewHolder.tv_name.setText(""+items.get(position).getName());
				}else{
					viewHolder.tv_name.setTextSize(12);
					viewHolder.tv_name.setText(items.get(position).getName().substring(0,6)+"...");
				}
				viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.gray_666));

			}else{
				if(items.get(position).getName().length()>4&&items.get(position).getName().length()<6){
					viewHolder.tv_name.setTextSize(12);
					viewHolder.tv_name.setText(""+items.get(position).getName());
				}else if(items.get(position).getName().length()<=4){
					viewHolder.tv_name.setTextSize(16);
					viewHolder.tv_name.setText(""+items.get(position).getName());
				}else{
					viewHolder.tv_name.setTextSize(12);
					viewHolder.tv_name.setText(items.get(position).getName().substring(0,6)+"...");
				}
				viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.gray_666));
			}
		}else{
			// Below eight items the same length rules apply, except that names of six or more
			// characters stay at size 16 after being cut.
			if(items.get(position).getName().length()>4&&items.get(position).getName().length()<6){
				viewHolder.tv_name.setTextSize(12);
				viewHolder.tv_name.setText(""+items.get(position).getName());
			}else if(items.get(position).getName().length()<=4){
				viewHolder.tv_name.setTextSize(16);
				viewHolder.tv_name.setText(""+items.get(position).getName());
			}else{
				viewHolder.tv_name.setTextSize(16);
				viewHolder.tv_name.setText(items.get(position).getName().substring(0,6)+"...");
			}
			viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.gray_666));
		}
		return contentView;
	}

	class ViewHolder {
		TextView tv_name;
	}
}
