/*
 * Lists the user's points history; each row shows the time, a signed and coloured point amount,
 * and a label chosen by the trade type. Trade type 0 is spending in the points mall, shown in red
 * with a minus sign. Types 3 (reward for recommending a new user) and 7 (rebate from a partner
 * merchant) are shown in green with a plus sign. Type 14 (new-user registration) gets a label
 * only. Row views are cached in a ViewHolder kept as the row tag.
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
import com.teldaren.integralmall.entity.ScoreHistory;

import java.util.List;

/**
 * 积分历史记录列表的adapter
 */
public class ScoreListViewAdapter extends BaseAdapter {

    private Context context;
    private List<ScoreHistory> items;     //积分历史记录数据
    private ListView listView;         //ListView视图
    private LayoutInflater inflater;   //对象将layout下的xml配置文件解析并且实例化


    public boolean show = false;

    /**
     * 自定义适配器构造器
     */
    public ScoreListViewAdapter(Context context, List<ScoreHistory> items, ListView listView) {
        this.context = context;
        this.items = items;
        this.listView = listView;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ScoreHistory getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ScoreHistory item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lsv_score, null);
            holder = new ViewHolder();


            holder.tvTypeName = (TextView) convertView.findViewById(R.id.tv_score_item_integraltype);

            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_score_item_crtime);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_score_item_integralnum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item.getCrtime() != null) {
            holder.tvTime.setText(item.getCrtime());
        }

        // Zero or negative amounts leave the amount text untouched. For example, integral 50 with
        // trade type 3 shows "+50分" in green, and 50 with type 0 shows "-50分" in red.
        if (item.getIntegral() > 0) {
            // Type 14 and any unlisted type set no amount text here, even when the integral is
            // positive.
            if (item.getTrade_type() == 0) {
                holder.tvPrice.setText("-" + item.getIntegral() + "分");
                holder.tvPrice.setTextColor(context.getResources().getColor(R.color.red_score));
            } else if (item.getTrade_type() == 3) {
                holder.tvPrice.setText("+" + item.getIntegral() + "分");
                holder.tvPrice.setTextColor(context.getResources().getColor(R.color.green));
            } else if (item.getTrade_type() == 7) {
                holder.tvPrice.setText("+" + item.getIntegral() + "分");
                holder.tvPrice.setTextColor(context.getResources().getColor(R.color.green));
            }
        }

        // The label is chosen by type alone, independent of the amount; a type other than 0, 3, 7
        // or 14 leaves the label as it was.
        if (item.getTrade_type()==0) {
            holder.tvTypeName.setText("积分商城消费");
        } else if (item.getTrade_type() == 3) {
            holder.tvTypeName.setText("推荐新用户积分奖励");
        } else if (item.getTrade_type() == 7) {
            holder.tvTypeName.setText("合作商家返利");
        } else if (item.getTrade_type() == 14) {
            holder.tvTypeName.setText("新人注册");
        }

        return convertView;
    }

    /**
     * ViewHolder
     */
    class ViewHolder {
        TextView tvTypeName;          //交易类型
        TextView tvTime;             //时间
        TextView tvPrice;          //积分数量

    }
}
