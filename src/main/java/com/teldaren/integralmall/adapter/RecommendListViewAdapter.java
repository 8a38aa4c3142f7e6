/*
 * Shows each recommended user as a row with nickname, price followed by 元, and the registration
 * time cut to its first 10 characters. The views are kept in a ViewHolder stored as the row tag.
 * The list given to the constructor is read directly, so count and rows follow its current
 * contents.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.entity.Recommend;

import java.util.List;

/**
 * 推荐页面的adapter
 */
public class RecommendListViewAdapter extends BaseAdapter {
    private List<Recommend> items;
    private Context context;                 //上下文
    private LayoutInflater inflater;
    private ListView listView;


    private static final String TAG = "RecommendListViewAdapte";
    /**
     * 自定义适配器构造器
     */
    public RecommendListViewAdapter(Context context, List<Recommend> items, ListView listView) {
        this.context = context;
        this.items = items;
        this.listView = listView;
        inflater = LayoutInflater.from(context); //获取系统服务, 由 Context 转换成 LayoutInflater.
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Recommend getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids name list slots rather than particular
        // recommendations.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Recommend item = getItem(i);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lsv_recommend, null);
            holder = new ViewHolder();
            holder.tvName = (TextView)convertView.findViewById(R.id.tv_recommend_lsv_name);
            holder.tvPrice = (TextView)convertView.findViewById(R.id.tv_recommend_lsv_price);
            holder.tvRemark = (TextView)convertView.findViewById(R.id.tv_recommend_lsv_time);
            convertView.setTag(holder);
        }
        // Read back for both new and reused rows, since the new-row path has just stored this same
        // holder as the tag.
        holder = (ViewHolder)convertView.getTag();
        if(item.getRegister_dt()!=null) {
            // Requires a registration string of at least 10 characters, because substring(0,10)
            // needs that many.
            holder.tvRemark.setText(item.getRegister_dt().substring(0,10));
        }
        // A price of zero still shows, as "0元"; only a negative price leaves the text as it was.
        if(item.getPrice()>=0) {
            holder.tvPrice.setText(item.getPrice()+"元");
        }
        if (item.getNick() != null) {
            // Concatenating with "" hands setText a String built from the nickname.
            holder.tvName.setText(""+item.getNick());
        }
        return convertView;
    }

    /**
     * ViewHolder
     */
    class ViewHolder {
        TextView tvName;
        TextView tvPrice;
        TextView tvRemark;
    }
}
