/*
 * Fills the rows of a merchant's billing list from BusinessBilling records. getView inflates a row
 * only when no recycled view is given and caches its widgets in a ViewHolder kept as the view's
 * tag. It then writes the nickname, time, portrait and a trade label with an amount. Trade type 0
 * shows the integral count followed by 分, and types 1 and 2 show the price followed by 元. The
 * portrait path is appended to the server base address and loaded by Glide, which shows a
 * placeholder while loading and on failure.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.entity.BusinessBilling;
import com.teldaren.integralmall.tencent.CircleImageView;

import java.util.List;

/**
 * 类: MyBusinessBillingInfoListViewAdapter
 * 功能描述: 商户端消费记录Adapter
 */
public class MyBusinessBillingInfoListViewAdapter extends android.widget.BaseAdapter {

    // 上下文对象
    private Context context;
    // 数据集
    private List<BusinessBilling> items;
    // LayoutInflater
    private LayoutInflater inflater;
    // 是否显示
    public boolean show = false;
    // ListView
    private ListView listView;

    /**
     * Keeps a reference to the caller's list, so later changes to that list reach the rows once
     * the adapter is refreshed.
     */
    public MyBusinessBillingInfoListViewAdapter(Context context, List<BusinessBilling> items, ListView listView) {
        this.context = context;
        this.items = items;
        this.listView = listView;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // An empty list gives no rows, and a null list makes this throw.
        return items.size();
    }

    @Override
    public BusinessBilling getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BusinessBilling item = getItem(position);
        // The findViewById lookups run only for a freshly inflated view; recycled views reuse the
        // holder saved as their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lsv_businessbilling, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_businessbilling_item_crtime);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_businessbilling_item_nick);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_businessbilling_item_integralnum);
            viewHolder.tvType = (TextView) convertView.findViewById(R.id.tv_businessbilling_item_integraltype);
            viewHolder.civPortrait = (CircleImageView) convertView.findViewById(R.id.civ_businesscommenet_item_portrait);
            convertView.setTag(viewHolder);
        }
        // This is valid for both paths because every view this adapter creates is tagged with a
        // ViewHolder before it is returned.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // 昵称
        if (item.getNick() != null) {
            viewHolder.tvName.setText(item.getNick());
        }

        // 时间
        if (item.getCrtime() != null) {
            viewHolder.tvTime.setText(item.getCrtime());
        }

        // 头像
        if (item.getPortrait() != null) {
            // 显示
            Glide.with(context)
                    .load("http://203.0.113.10:8080/IntegralShop" + item.getPortrait())
                    .error(R.mipmap.myinfoac_portrait_placeholder)
                    .placeholder(R.mipmap.myinfoac_portrait_placeholder)
                    .into(viewHolder.civPortrait);
        } else {
            // Cancels any Glide request still pending on this recycled view, so a late image from
            // an earlier row cannot replace the placeholder set next.
            Glide.clear(viewHolder.civPortrait);
            viewHolder.civPortrait.setImageResource(R.mipmap.myinfoac_portrait_placeholder);
        }

        // 交易类型
        if (item.getTrade_type() == 0) { // 积分转账
            // 类型
            viewHolder.tvType.setText("积分转账:");
            // 积分数目
            viewHolder.tvPrice.setText(item.getIntegral() + "分");
        }else if (item.getTrade_type() == 1) { // 金额买单
            // 类型
            viewHolder.tvType.setText("金额买单:");
            // 金额
            viewHolder.tvPrice.setText(item.getPrice() + "元");
        }else if (item.getTrade_type() == 2) { // 提现
            // 类型
            viewHolder.tvType.setText("提现:");
            // 金额
            viewHolder.tvPrice.setText(item.getPrice() + "元");
        }

        // Returns the same view that was bound, whether it was new or recycled.
        return convertView;
    }

    // ViewHolder内部类
    class ViewHolder {
        TextView tvTime;
        TextView tvName;
        TextView tvPrice;
        TextView tvType;
        // 头像
        CircleImageView civPortrait;
    }

}
