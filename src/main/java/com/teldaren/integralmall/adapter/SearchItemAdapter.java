/*
 * Fills the user-search result list; each row shows the found user's avatar, nickname, address and
 * an add-friend button. The avatar is loaded through GlideImageUtil from the server base address
 * joined to the user's icon path. The add button shows only when getIsFriends returns 0 and the
 * result is not the signed-in user. The signed-in user is read from MyApplication.user and
 * compared by id as a string. Taps on the nickname, address and avatar share one listener type,
 * the add button has another, and each listener instance is built with the row position.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.entity.SearchedUser;
import com.teldaren.integralmall.utils.GlideImageUtil;

import java.util.List;

/**
 * SearchItemAdapter：搜索用户列表的adapter
 */
public class SearchItemAdapter extends BaseAdapter {
    private ListView listView;
    private List<SearchedUser> items;
    private Context context;            //上下文
    private LayoutInflater inflater;
    private Bitmap bitmap = null;

    public boolean show = false;
    private static final String TAG = "SearchItemAdapter";

    /**
     * 自定义适配器构造器
     */
    public SearchItemAdapter(Context context, List<SearchedUser> items, ListView listView) {
        this.context = context;
        this.items = items;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SearchedUser getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        // Logs every bind with its position, which shows how often rows are rebound while
        // scrolling.
        Log.i(TAG, "i="+i);
        ViewHolder holder=null;
        final SearchedUser item = getItem(i);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_lsv, null);
            holder = new ViewHolder();
            holder.ivUserPic = (ImageView) convertView.findViewById(R.id.iv_search_icon);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_search_address);
            holder.tvNickName = (TextView) convertView.findViewById(R.id.tv_search_nickname);
            holder.tvAdd = (TextView) convertView.findViewById(R.id.tv_search_add);
            convertView.setTag(holder);
        }
        // Read back for both new and reused rows, since the new-row path has just stored this
        // holder as the tag.
        holder = (ViewHolder) convertView.getTag();
        if (item.getUserIconUrl() != null) {
            GlideImageUtil.downloadImageViewFast(context,"http://203.0.113.10:8080/IntegralShop" + item.getUserIconUrl(),holder.ivUserPic);
        }
        if (item.getNickname() != null) {
            holder.tvNickName.setText(item.getNickname());
        }
        if (item.getAddress() != null) {
            holder.tvAddress.setText(item.getAddress());
        }
        Log.i(TAG, "item="+item.toString());
        Log.i(TAG, "item.getIsFriends()="+item.getIsFriends());
        // Only 0 shows the add button; every other value hides it.
        if (item.getIsFriends()==0) {
            holder.tvAdd.setVisibility(View.VISIBLE);
        } else {
            holder.tvAdd.setVisibility(View.GONE);
        }
        //不能添加自己为好友
        if (MyApplication.user.getUserId().equals(""+item.getUid())) {
            holder.tvAdd.setVisibility(View.GONE);
        }
        // Each bind creates new listener objects carrying this position, and these replace the
        // ones left from the row's earlier position.
        holder.tvNickName.setOnClickListener(new JumpUserInfo(i));
        holder.tvAddress.setOnClickListener(new JumpUserInfo(i));
        holder.ivUserPic.setOnClickListener(new JumpUserInfo(i));
        holder.tvAdd.setOnClickListener(new JumpSendVerification(i));

        return convertView;
    }

    class JumpUserInfo implements View.OnClickListener {
        private int position;

        public JumpUserInfo(final int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
        }
    }
    class JumpSendVerification implements View.OnClickListener {
        private int position;

        public JumpSendVerification(final int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
        }
    }

    //优化listView
    class ViewHolder {                     //在这里使用 ViewHolder 来优化你的 ListView。
        ImageView ivUserPic;
        TextView tvNickName;            //昵称

        TextView tvAddress;            //地址
        TextView tvAdd;
    }
}
