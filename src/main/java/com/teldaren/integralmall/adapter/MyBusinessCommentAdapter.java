/*
 * Binds a merchant's customer comments to list rows. Each row shows the commenter's nickname,
 * portrait, comment text, date and a five-star rating, plus either the merchant's reply or a reply
 * button. getView recycles rows through a ViewHolder kept in the view tag and rebinds the row from
 * the Comment at that position. A click on the reply button hands the comment to the hosting
 * MyBusinessCommentActivity, so the adapter's context must be that activity. The price widgets in
 * the row layout are hidden on every bind.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.activity.MyBusinessCommentActivity;
import com.teldaren.integralmall.entity.Comment;
import com.teldaren.integralmall.tencent.CircleImageView;

import java.util.List;

/**
 * 类: MyBusinessCommentAdapter
 * 功能描述: 按照评论所属的商铺显示
 */
public class MyBusinessCommentAdapter extends android.widget.BaseAdapter {

    // 上下文对象
    private Context context;
    // 数据集
    private List<Comment> items;
    // LayoutInflater
    private LayoutInflater inflater;
    // ListView
    private ListView listView;

    /**
     * Stores the caller's list by reference, so items added to it later appear after the adapter
     * is refreshed.
     */
    public MyBusinessCommentAdapter(Context context, List<Comment> items, ListView listView) {
        this.context = context;
        this.items = items;
        this.listView = listView;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // An empty list yields no rows, and a null list throws here.
        return items.size();
    }

    @Override
    public Comment getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across inserts or removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取
        final Comment item = getItem(position);
        // Inflation and the fourteen findViewById lookups happen only for a new view; after that,
        // the holder stored with setTag carries them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lsv_mybusinesscomment, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_businesscommenet_item_name);
            viewHolder.tvComment = (TextView) convertView.findViewById(R.id.tv_businesscommenet_item_content);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_businesscommenet_item_price);
            viewHolder.tvPricePrefix = (TextView) convertView.findViewById(R.id.tv_businesscommenet_item_priceprefix);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_businesscommenet_item_date);
            viewHolder.iv_StarOne = (ImageView) convertView.findViewById(R.id.iv_businesscommenet_item_starone);
            viewHolder.iv_StarTwo = (ImageView) convertView.findViewById(R.id.iv_businesscommenet_item_startwo);
            viewHolder.iv_StarThree = (ImageView) convertView.findViewById(R.id.iv_businesscommenet_item_starthree);
            viewHolder.iv_StarFour = (ImageView) convertView.findViewById(R.id.iv_businesscommenet_item_starfour);
            viewHolder.iv_StarFive = (ImageView) convertView.findViewById(R.id.iv_businesscommenet_item_starfive);
            viewHolder.civ_portrait = (CircleImageView) convertView.findViewById(R.id.civ_businesscommenet_item_portrait);
            viewHolder.layout_reply = (LinearLayout) convertView.findViewById(R.id.layout_businesscommenet_item_replycontent);
            viewHolder.tv_Reply = (TextView) convertView.findViewById(R.id.tv_businesscommenet_item_reply);
            viewHolder.tv_ReplyContent = (TextView) convertView.findViewById(R.id.tv_businesscommenet_item_replycontent);
            convertView.setTag(viewHolder);
        }
        // The cast always succeeds here because each view created above is tagged with a
        // ViewHolder before any later bind.
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // 昵称
        if (item.getNick() != null) {
            viewHolder.tvName.setText(item.getNick());
        }

        // 头像
        if (item.getPortrait() != null && item.getPortrait().length() > 5) {
            // 完整链接直接加载，否则拼接服务器地址
            if(item.getPortrait().substring(0,4).equals("http")){
                // The length check of more than five characters guarantees that substring(0,4)
                // stays in range. A path beginning with http is treated as a complete address and
                // loaded as given.
                Glide.with(context)
                        .load(item.getPortrait())
                        .dontAnimate()
                        .error(R.mipmap.myinfoac_portrait_placeholder)
                        .placeholder(R.mipmap.myinfoac_portrait_placeholder)
                        .into(viewHolder.civ_portrait);
            }else {
                // Any other path is appended directly to the server base address, so it has to
                // begin with its own separator for the joined address to be valid.
                Glide.with(context)
                        .load("http://203.0.113.10:8080/IntegralShop" + item.getPortrait())
                        .dontAnimate()
                        .error(R.mipmap.myinfoac_portrait_placeholder)
                        .placeholder(R.mipmap.myinfoac_portrait_placeholder)
                        .into(viewHolder.civ_portrait);
            }
        }
        // 内容
        if (item.getContent() != null) {
            // A reply of at least one character makes the block below show the reply layout and
            // hide the reply button; a null or empty reply does the reverse.
            viewHolder.tvComment.setText(item.getContent());
        }

        // 是否进行过回复
        if (item.getReply() != null && item.getReply().length() >= 1) {
            // 显示内容
            viewHolder.layout_reply.setVisibility(View.VISIBLE);
            // 隐藏回复按钮
            viewHolder.tv_Reply.setVisibility(View.GONE);
            // 赋值
            viewHolder.tv_ReplyContent.setText(item.getReply());
        } else {
            // 显示回复按钮
            viewHolder.tv_Reply.setVisibility(View.VISIBLE);
            // 隐藏回复信息
            viewHolder.layout_reply.setVisibility(View.GONE);
        }

        // 设置回复点击事件
        viewHolder.tv_Reply.setOnClickListener(new View.OnClickListener() {
            // A new listener is attached on every bind and captures this row's item, so a recycled
            // button always refers to the comment it currently shows.
            @Override
            public void onClick(View v) {
                // The context cast throws ClassCastException when the adapter was built with any
                // context other than MyBusinessCommentActivity.
                Toast.makeText(context, "开始回复", Toast.LENGTH_SHORT).show();
                // 显示回复输入框
                ((MyBusinessCommentActivity) context).updateEditTextBodyVisible(0, item);
            }
        });


        // 不显示价格
        viewHolder.tvPrice.setVisibility(View.GONE);
        // Both price views are hidden on every bind, so this list never shows a price even though
        // the layout includes these fields.
        viewHolder.tvPricePrefix.setVisibility(View.GONE);

        // 日期
        if (item.getCrtime() != null) {
            // Shows the creation time string exactly as stored, with no reformatting.
            viewHolder.tvTime.setText(item.getCrtime());
        }

        // 星级

        if (item.getStar_level() >= 5.0) { // 五颗星
            // 显示
            viewHolder.iv_StarOne.setVisibility(View.VISIBLE);
            // 显示
            viewHolder.iv_StarTwo.setVisibility(View.VISIBLE);
            // 显示
            viewHolder.iv_StarThree.setVisibility(View.VISIBLE);
            // 显示
            viewHolder.iv_StarFour.setVisibility(View.VISIBLE);
            // 显示
            viewHolder.iv_StarFive.setVisibility(View.VISIBLE);
        } else if (item.getStar_level() >= 4.0) { // 四颗星
            // 显示
            viewHolder.iv_StarOne.setVisibility(View.VISIBLE);
            // 显示
            viewHolder.iv_StarTwo.setVisibility(View.VISIBLE);
            // 显示
            viewHolder.iv_StarThree.setVisibility(View.VISIBLE);
            // 显示
            viewHolder.iv_StarFour.setVisibility(View.VISIBLE);
            // 隐藏
            viewHolder.iv_StarFive.setVisibility(View.GONE);
        } else if (item.getStar_level() >= 3.0) { // 三颗星
            // 显示
            viewHolder.iv_StarOne.setVisibility(View.VISIBLE);
            // 显示
            viewHolder.iv_StarTwo.setVisibility(View.VISIBLE);
            // 显示
            viewHolder.iv_StarThree.setVisibility(View.VISIBLE);
            // 隐藏
            viewHolder.iv_StarFour.setVisibility(View.GONE);
            // 隐藏
            viewHolder.iv_StarFive.setVisibility(View.GONE);
        } else if (item.getStar_level() >= 2.0) { // 两颗星

            // 显示
            viewHolder.iv_StarOne.setVisibility(View.VISIBLE);
            // 显示
            viewHolder.iv_StarTwo.setVisibility(View.VISIBLE);
            // 隐藏
            viewHolder.iv_StarThree.setVisibility(View.GONE);
            // 隐藏
            viewHolder.iv_StarFour.setVisibility(View.GONE);
            // 隐藏
            viewHolder.iv_StarFive.setVisibility(View.GONE);
        } else if (item.getStar_level() >= 1.0) { // 1颗星
            // 显示
            viewHolder.iv_StarOne.setVisibility(View.VISIBLE);
            // 隐藏
            viewHolder.iv_StarTwo.setVisibility(View.GONE);
            // 隐藏
            viewHolder.iv_StarThree.setVisibility(View.GONE);
            // 隐藏
            viewHolder.iv_StarFour.setVisibility(View.GONE);
            // 隐藏
            viewHolder.iv_StarFive.setVisibility(View.GONE);
        } else { // 没有星
            // 隐藏
            viewHolder.iv_StarOne.setVisibility(View.GONE);
            // 隐藏
            viewHolder.iv_StarTwo.setVisibility(View.GONE);
            // 隐藏
            viewHolder.iv_StarThree.setVisibility(View.GONE);
            // 隐藏
            viewHolder.iv_StarFour.setVisibility(View.GONE);
            // 隐藏
            viewHolder.iv_StarFive.setVisibility(View.GONE);
        }

        // By this point the rating block has set all five star images, so a recycled row keeps no
        // stars from the comment it showed before.
        return convertView;

    }

    // ViewHolder内部类
    class ViewHolder {
        // 姓名
        TextView tvName;
        // 评论
        TextView tvComment;
        // 价格
        TextView tvPrice;
        // 价格前缀
        TextView tvPricePrefix;
        // 日期
        TextView tvTime;
        // 头像
        CircleImageView civ_portrait;

        // 星级显示
        ImageView iv_StarOne;
        /**
         * Star images one to five; a level of at least n shows the first n. For example, 4.2 shows
         * four and 0.9 shows none, and any level of 5 or more shows all five.
         */
        ImageView iv_StarTwo;
        ImageView iv_StarThree;
        ImageView iv_StarFour;
        ImageView iv_StarFive;

        // 回复内容 -> LinearLayout 用来显示布局
        LinearLayout layout_reply;
        // 回复按钮
        TextView tv_Reply;
        // 商家回复内容
        TextView tv_ReplyContent;
    }
}
