/*
 * Lists system messages; each row shows a title, content and creation time exactly as given. The
 * row views are held in a ViewHolder kept as the row tag. The list passed to the constructor is
 * read directly, so count and rows follow its current contents.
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
import com.teldaren.integralmall.entity.SystemMsg;

import java.util.List;

/**
 * 系统消息列表的adapter
 */
public class SystemMsgAdapter extends BaseAdapter {

    private ListView listView;
    private List<SystemMsg> items;
    private Context context;                 //上下文
    private LayoutInflater inflater;        //对象将layout下的xml配置文件解析并且实例化

    /**
     * 自定义适配器构造器
     */
    public SystemMsgAdapter(Context context, List<SystemMsg> items,
                                           ListView listView) {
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
    public SystemMsg getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a list slot rather than a particular
        // message.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SystemMsg item = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated with a null parent, so the root layout params from the XML are not applied
            // and the ListView gives the row its default params.
            convertView = inflater.inflate(R.layout.item_sysmsg_lsv, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_comm_title);
            holder.tvContent = (TextView)convertView.findViewById(R.id.tv_comm_msg);
            holder.tvTime = (TextView)convertView.findViewById(R.id.tv_comm_time);
            convertView.setTag(holder);
        }
        // Read back for both new and reused rows, since the new-row path has just stored this
        // holder as the tag.
        holder = (ViewHolder)convertView.getTag();
        // Null fields are cleared, so a reused row keeps nothing of the previous message.
        if (item.getTitle()!=null) {
            holder.tvTitle.setText(item.getTitle());
        } else {
            holder.tvTitle.setText("");
        }
        if (item.getContent()!=null) {
            holder.tvContent.setText(item.getContent());
        } else {
            holder.tvContent.setText("");
        }
        if (item.getCrtime()!=null) {
            holder.tvTime.setText(item.getCrtime());
        } else {
            holder.tvTime.setText("");
        }
        return convertView;
    }

    /**
     * ViewHolder：优化holder
     */
    class ViewHolder {
        TextView tvTitle;
        TextView tvContent;
        TextView tvTime;
    }
}
