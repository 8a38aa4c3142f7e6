/*
 * Binds a list of Comment entries into review rows for a ListView, reusing row views through a
 * ViewHolder kept in each row's tag. getView inflates a row and finds its child views once, then
 * on each call copies the comment's nick, business name, content and creation time into text
 * views. It loads the portrait and cover images with Glide from a fixed server prefix joined with
 * the item's path, hides the price views, and shows one star image per rating level up to five.
 * getCount, getItem and getItemId all read straight from the list passed to the constructor.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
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
import com.teldaren.integralmall.entity.Comment;
import com.teldaren.integralmall.tencent.CircleImageView;

import java.util.List;

public class CommentListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Comment> items;
    public boolean show = false;
    private Context context;
    private static final String TAG = "CommentListViewAdapter";
    private ListView listView;

    /**
     * The list is kept by reference, so changes the caller makes to it are what the list view sees
     * on its next refresh.
     */
    public CommentListViewAdapter(Context context, List<Comment> items, ListView listView) {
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
    public Comment  getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not stay with an item across insertions or
        // removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comment item = getItem(position);
        ViewHolder viewHolder = null;
        // A null convertView means no recycled row is available, so a new row is inflated and
        // searched with findViewById; a recycled row already carries its ViewHolder in its tag, so
        // these lookups are skipped.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_lsv_comment, null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView
                    .findViewById(R.id.tv_businesscommenet_item_name);
            viewHolder.tvComment = (TextView) convertView
                    .findViewById(R.id.tv_businesscommenet_item_content);
            viewHolder.tvPrice = (TextView) convertView
                    .findViewById(R.id.tv_businesscommenet_item_price);
            viewHolder.tvPricePrefix = (TextView) convertView
                    .findViewById(R.id.tv_businesscommenet_item_priceprefix);
            viewHolder.tvTime = (TextView) convertView
                    .findViewById(R.id.tv_businesscommenet_item_date);
            viewHolder.iv_StarOne = (ImageView) convertView
                    .findViewById(R.id.iv_businesscommenet_item_starone);
            viewHolder.iv_StarTwo = (ImageView) convertView
                    .findViewById(R.id.iv_businesscommenet_item_startwo);
            viewHolder.iv_StarThree = (ImageView) convertView
                    .findViewById(R.id.iv_businesscommenet_item_starthree);
            viewHolder.iv_StarFour = (ImageView) convertView
                    .findViewById(R.id.iv_businesscommenet_item_starfour);
            viewHolder.iv_StarFive = (ImageView) convertView
                    .findViewById(R.id.iv_businesscommenet_item_starfive);
            viewHolder.civ_portrait= (CircleImageView) convertView
                    .findViewById(R.id.civ_businesscommenet_item_portrait);
            viewHolder.ivBusinessPhoto = (ImageView) convertView
                    .findViewById(R.id.iv_businesscommenet_item_businessphoto);
            viewHolder.tvBusinessName = (TextView) convertView
                    .findViewById(R.id.tv_businesscommenet_item_businessName);
            viewHolder.tvBusinessAddress = (TextView) convertView
                    .findViewById(R.id.tv_businesscommenet_item_businessAdress);
            convertView.setTag(viewHolder);
        }
        // The holder is read back from the tag on both paths, so new and recycled rows are filled
        // the same way below.
        viewHolder = (ViewHolder) convertView.getTag();
        if (null != item.getNick()) {
            viewHolder.tvName.setText(item.getNick());
        }
        if (null != item.getName()) {
            viewHolder.tvBusinessName.setText(item.getName());
        }
        // A non-null portrait path is joined to the server prefix and loaded without a fade, with
        // the portrait placeholder shown while loading and on error. For a null path, Glide.clear
        // cancels any load still bound to this recycled view before the placeholder is set, so an
        // earlier row's image cannot arrive late and replace it.
        if (null != item.getPortrait()) {
            Glide
                    .with(context)
                    .load("http://203.0.113.10:8080/IntegralShop" + item.getPortrait())       // 网络图片的格式都是http://.....
                    .dontAnimate()                          // 关闭动画
                    .error(R.mipmap.myinfoac_portrait_placeholder)
                    .placeholder(R.mipmap.myinfoac_portrait_placeholder)
                    .into(viewHolder.civ_portrait);
        } else {
            Glide.clear(viewHolder.civ_portrait);
            viewHolder.civ_portrait.setImageResource(R.mipmap.myinfoac_portrait_placeholder);
        }
        // The cover follows the same rule as the portrait and also uses the portrait placeholder
        // for both loading and error.
        if (null != item.getCover()) {
            Log.d(TAG, "UrlConstant.photodownloadurl+item.getCover(): "+"http://203.0.113.10:8080/IntegralShop"+ item.getCover());
            Glide
                    .with(context)
                  .load("http://203.0.113.10:8080/IntegralShop"+ item.getCover())
                    .dontAnimate()                          // 关闭动画
                    .error(R.mipmap.myinfoac_portrait_placeholder)
                    .placeholder(R.mipmap.myinfoac_portrait_placeholder)
                    .into(viewHolder.ivBusinessPhoto);
        } else {
            Glide.clear(viewHolder.ivBusinessPhoto);
            viewHolder.ivBusinessPhoto.setImageResource(R.mipmap.myinfoac_portrait_placeholder);
        }
        if (null != item.getContent()) {
            viewHolder.tvComment.setText(item.getContent());
        }
        //没有评论晶子价传这，即不显示晶子价
        viewHolder.tvPrice.setVisibility(View.GONE);
        viewHolder.tvPricePrefix.setVisibility(View.GONE);
        if (null != item.getCrtime()) {
            viewHolder.tvTime.setText(item.getCrtime());
        }
        // The star level becomes a count of leading visible stars, and every branch sets all five
        // views so a recycled row does not keep an old rating. For example, level 3 shows stars
        // one to three and hides four and five, any level above 5 shows all five, and 0 or less
        // hides them all.
        if (item.getStar_level() >= 5) {
            viewHolder.iv_StarOne.setVisibility(View.VISIBLE);
            viewHolder.iv_StarTwo.setVisibility(View.VISIBLE);
            viewHolder.iv_StarThree.setVisibility(View.VISIBLE);
            viewHolder.iv_StarFour.setVisibility(View.VISIBLE);
            viewHolder.iv_StarFive.setVisibility(View.VISIBLE);
        } else if (item.getStar_level() >= 4) {
            viewHolder.iv_StarOne.setVisibility(View.VISIBLE);
            viewHolder.iv_StarTwo.setVisibility(View.VISIBLE);
            viewHolder.iv_StarThree.setVisibility(View.VISIBLE);
            viewHolder.iv_StarFour.setVisibility(View.VISIBLE);
            viewHolder.iv_StarFive.setVisibility(View.GONE);
        } else if (item.getStar_level() >= 3) {
            viewHolder.iv_StarOne.setVisibility(View.VISIBLE);
            viewHolder.iv_StarTwo.setVisibility(View.VISIBLE);
            viewHolder.iv_StarThree.setVisibility(View.VISIBLE);
            viewHolder.iv_StarFour.setVisibility(View.GONE);
            viewHolder.iv_StarFive.setVisibility(View.GONE);
        } else if (item.getStar_level() >= 2) {
            viewHolder.iv_StarOne.setVisibility(View.VISIBLE);
            viewHolder.iv_StarTwo.setVisibility(View.VISIBLE);
            viewHolder.iv_StarThree.setVisibility(View.GONE);
            viewHolder.iv_StarFour.setVisibility(View.GONE);
            viewHolder.iv_StarFive.setVisibility(View.GONE);
        } else if (item.getStar_level() >= 1) {
            viewHolder.iv_StarOne.setVisibility(View.VISIBLE);
            viewHolder.iv_StarTwo.setVisibility(View.GONE);
            viewHolder.iv_StarThree.setVisibility(View.GONE);
            viewHolder.iv_StarFour.setVisibility(View.GONE);
            viewHolder.iv_StarFive.setVisibility(View.GONE);
        } else {
            viewHolder.iv_StarOne.setVisibility(View.GONE);
            viewHolder.iv_StarTwo.setVisibility(View.GONE);
            viewHolder.iv_StarThree.setVisibility(View.GONE);
            viewHolder.iv_StarFour.setVisibility(View.GONE);
            viewHolder.iv_StarFive.setVisibility(View.GONE);
        }
        return convertView;
    }
    /**
     * Caches the row's child views once per inflated row, so later calls for a recycled row need
     * no findViewById lookups.
     */
    class ViewHolder {
        TextView tvName;
        TextView tvBusinessName;
        TextView tvBusinessAddress;
        TextView tvComment;
        TextView tvPricePrefix;
        TextView tvPrice;
        TextView tvTime;
        ImageView ivBusinessPhoto;
        ImageView iv_StarOne;
        ImageView iv_StarTwo;
        ImageView iv_StarThree;
        ImageView iv_StarFour;
        ImageView iv_StarFive;
        CircleImageView civ_portrait;
    }
    }
