/*
 * Binds a list of Comment entries to the rows of a ListView that shows a merchant's comments. Each
 * row shows the commenter's name, round portrait, comment text, creation time and a star rating,
 * and the price views are always hidden. getCount and getItem read straight from the list passed
 * to the constructor. getView inflates a row only when the ListView offers no recycled one, and
 * keeps the row's child views in a ViewHolder stored as the row's tag. Because rows are reused,
 * every call sets the visibility of all five stars again.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.entity.Comment;
import com.teldaren.integralmall.tencent.CircleImageView;

import java.util.List;

/**
 * 描述：商户评论列表适配器
 */

public class BusinessCommentAdapter extends android.widget.BaseAdapter {
    private static final String TAG = "BusinessCommentAdapter";
    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list is kept by reference, not copied; getCount and getItem read it on every
     * call, so after the caller changes it the adapter should be told with notifyDataSetChanged.
     */
    private List<Comment> items;
    private ListView listView;
    public boolean show = false;

    /**
     * Builds the LayoutInflater once from the given context so getView does not look it up for
     * every row; the ListView argument is only stored.
     */
    public BusinessCommentAdapter(Context context, List<Comment> linkedList, ListView listView) {
        super();
        this.context = context;
        this.items = linkedList;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Comment getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row index, so it does not stay with a comment if the list is
        // reordered or changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Comment comment = getItem(position);
        // Only a freshly inflated row needs its child views looked up; a recycled convertView
        // already carries its ViewHolder as its tag, which is read back just below in both cases.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lsv_businesscomment, null);
            viewHolder = new ViewHolder();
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
            convertView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) convertView.getTag();
        if (comment.getNick() != null) {

            Log.d(TAG, "getView: "+comment.getNick());
            // Nicknames longer than 12 characters are cut to their first 12 and followed by "...".
            // A 15-character nick therefore shows 12 characters and the ellipsis, while a nick of
            // 12 or fewer shows whole.
            if (comment.getNick().length()>12){
                viewHolder.tvName.setText(comment.getNick().substring(0,12)+"...");
            }else {
               viewHolder.tvName.setText(comment.getNick()); }
        }
        Log.e("TAG","aaaaa:"+comment.getPortrait());
        // A portrait value that starts with http is loaded as it is, and every other value is
        // appended to a fixed server prefix. dontAnimate skips Glide's fade-in, and the default
        // user icon shows until the image arrives.
        if (TextUtils.isEmpty(comment.getPortrait())){
            Glide.with(context).load("http://203.0.113.10:8080/IntegralShop"+comment.getPortrait()).dontAnimate().placeholder(R.mipmap.normal_user_icon).into(viewHolder.civ_portrait);
        }else if (comment.getPortrait().startsWith("http")){
            Glide.with(context).load(comment.getPortrait()).dontAnimate().placeholder(R.mipmap.normal_user_icon).into(viewHolder.civ_portrait);
        }else {
            Glide.with(context).load("http://203.0.113.10:8080/IntegralShop"+comment.getPortrait()).dontAnimate().placeholder(R.mipmap.normal_user_icon).into(viewHolder.civ_portrait);
        }
        if (comment.getContent() != null) {
            viewHolder.tvComment.setText(comment.getContent());
        }
        // 隐藏价格控件
        viewHolder.tvPrice.setVisibility(View.GONE);
        viewHolder.tvPricePrefix.setVisibility(View.GONE);
        if (comment.getCrtime() != null) {
            viewHolder.tvTime.setText(comment.getCrtime());
        }
        // Stars are shown by count from the left. Level 3 shows stars one to three and hides four
        // and five, a level of 5 or more shows all five, and 0 or below hides them all. Each
        // branch sets all five views because a recycled row may still show the previous comment's
        // stars.
        if (comment.getStar_level() >= 5) {
            viewHolder.iv_StarOne.setVisibility(View.VISIBLE);
            viewHolder.iv_StarTwo.setVisibility(View.VISIBLE);
            viewHolder.iv_StarThree.setVisibility(View.VISIBLE);
            viewHolder.iv_StarFour.setVisibility(View.VISIBLE);
            viewHolder.iv_StarFive.setVisibility(View.VISIBLE);
        }else if (comment.getStar_level() >= 4){
            viewHolder.iv_StarOne.setVisibility(View.VISIBLE);
            viewHolder.iv_StarTwo.setVisibility(View.VISIBLE);
            viewHolder.iv_StarThree.setVisibility(View.VISIBLE);
            viewHolder.iv_StarFour.setVisibility(View.VISIBLE);
            viewHolder.iv_StarFive.setVisibility(View.GONE);
        }else if (comment.getStar_level() >= 3){
            viewHolder.iv_StarOne.setVisibility(View.VISIBLE);
            viewHolder.iv_StarTwo.setVisibility(View.VISIBLE);
            viewHolder.iv_StarThree.setVisibility(View.VISIBLE);
            viewHolder.iv_StarFour.setVisibility(View.GONE);
            viewHolder.iv_StarFive.setVisibility(View.GONE);
        }else if (comment.getStar_level() >= 2){
            viewHolder.iv_StarOne.setVisibility(View.VISIBLE);
            viewHolder.iv_StarTwo.setVisibility(View.VISIBLE);
            viewHolder.iv_StarThree.setVisibility(View.GONE);
            viewHolder.iv_StarFour.setVisibility(View.GONE);
            viewHolder.iv_StarFive.setVisibility(View.GONE);
        }else if (comment.getStar_level() >= 1){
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
        return convertView;
    }


    /**
     * Holds a row's child views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    class ViewHolder {
        CircleImageView civ_portrait;
        TextView tvName;
        TextView tvComment;
        TextView tvPricePrefix;
        TextView tvPrice;
        TextView tvTime;
        ImageView iv_StarOne;
        ImageView iv_StarTwo;
        ImageView iv_StarThree;
        ImageView iv_StarFour;
        ImageView iv_StarFive;
    }
}
