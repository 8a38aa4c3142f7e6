/*
 * Shows nearby businesses in a list. Each row shows a cover photo, a name shortened to eight
 * characters, a distance in metres or kilometres, a rebate text, the address, a second-level
 * category and a five-star rating. getView recycles rows through a ViewHolder tag. Cover photos
 * load asynchronously into a Glide SimpleTarget, and the photo ImageView is tagged with its cover
 * path. When a bitmap arrives, the adapter searches the ListView for the view carrying that tag,
 * so the image lands only on a row still showing that cover. For this to work, the ListView passed
 * in must be the one this adapter fills.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.entity.Business;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 类: NearByListViewAdapter
 * 功能描述: 周围商家的主页面
 */
public class NearByListViewAdapter extends android.widget.BaseAdapter {

    // 上下文对象
    private Context context;
    // 数据
    private List<Business> items;
    // 标识
    private static final String TAG = "NearByListViewAdapter";
    // LayoutInflater
    private LayoutInflater inflater;
    // 是否显示
    public boolean show = false;
    // ListView
    private ListView listView;

    /**
     * The ListView is kept because the image callback searches it by tag.
     */
    public NearByListViewAdapter(Context context, List<Business> items, ListView listView) {
        this.context = context;
        this.items = items;
        this.listView = listView;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // An empty list gives no rows, and a null list throws.
        return items.size();
    }

    @Override
    public Business getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Business item = getItem(position);
        // Widgets are looked up once per new view and then reused from the tag on later binds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lsv_nearby, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_nearbyfrag_lsvitem_photo);
            viewHolder.tvTypeName = (TextView) convertView.findViewById(R.id.tv_nearbyfrag_lsvitem_name);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_nearbyfrag_lsvitem_price);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_nearbyfrag_lsvitem_address);
            viewHolder.tvLoaction = (TextView) convertView.findViewById(R.id.tv_nearbyfrag_lsvitem_location);
            viewHolder.tvTwoCateGray = (TextView) convertView.findViewById(R.id.tv_nearbyfrag_lsvitem_twocategrayname);
            // 星级显示
            viewHolder.iv_StarOne = (ImageView)convertView.findViewById(R.id.iv_nearbyfrag_lsvitem_one);
            viewHolder.iv_StarTwo = (ImageView)convertView.findViewById(R.id.iv_nearbyfrag_lsvitem_two);
            viewHolder.iv_StarThree = (ImageView)convertView.findViewById(R.id.iv_nearbyfrag_lsvitem_three);
            viewHolder.iv_StarFour = (ImageView)convertView.findViewById(R.id.iv_nearbyfrag_lsvitem_four);
            viewHolder.iv_StarFive = (ImageView)convertView.findViewById(R.id.iv_nearbyfrag_lsvitem_five);
            convertView.setTag(viewHolder);
        }

        // At this point the photo view's tag still holds the cover path from the row's previous
        // bind. It must be compared before it is replaced below, which lets a rebind of the same
        // business skip the placeholder.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // A row that showed another cover shows the placeholder until this cover's bitmap arrives.
        if (item.getCover() == null || !item.getCover().equals(viewHolder.ivPhoto.getTag())) {
            // A null cover always falls back to the placeholder, since no load is started for it.
            viewHolder.ivPhoto.setImageResource(R.mipmap.nearbyac_photo_place);
        }
        // 图片控件以封面地址为标识，供异步加载后查找
        viewHolder.ivPhoto.setTag(item.getCover());
        // 更新商户的距离
        // 距离单位为米，超过1000米转成千米
        if(item.getLocation() < 1000.0){
            // The location is in metres, and the 0.00 pattern keeps two decimals, so 850.5 shows
            // 850.50米.
            viewHolder.tvLoaction.setText(new DecimalFormat("0.00").format(item.getLocation()) + "米");
        }else if(item.getLocation() > 1000.0){
            // Larger distances are divided by 1000, so 2500 shows 2.50千米.
            viewHolder.tvLoaction.setText(new DecimalFormat("0.00").format((item.getLocation() / 1000.0)) + "千米");
        }

        // This if has no braces, so the inner if/else is its whole body; a null name sets no text.
        if (item.getName() != null)
            if (item.getName().length()>8){ // 大于8个字符情况下进行截取
                // Length counts Java chars, so a ten-char name shows its first eight chars
                // followed by "...", while a name of eight chars or fewer is shown whole.
                viewHolder.tvTypeName.setText(item.getName().substring(0, 8) + "...");
            }else{ // 小于8
                viewHolder.tvTypeName.setText(item.getName()+ "");
            }
        // The bitmap goes to a SimpleTarget rather than to ivPhoto. Glide therefore never puts the
        // placeholder or error image into the view (the placeholder is set above); only a finished
        // bitmap is applied, inside the callback.
        if (item.getCover() != null) {
            // 0.新建SimpleTarget<Bitmap>
            Glide.with(context).load("http://203.0.113.10:8080/IntegralShop"+item.getCover()).asBitmap().
                    dontAnimate().error(R.mipmap.nearbyac_photo_place).placeholder(R.mipmap.nearbyac_photo_place).
                    into(new SimpleTarget<Bitmap>() {
                        // The callback can run after this row view has been recycled for another
                        // business. The lookup therefore finds whichever view in the list now
                        // carries this cover path, which may be none; if two visible rows share
                        // the path, it finds the first match.
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // 1.根据Tag找到对应的控件
                            ImageView imageView = (ImageView) listView.findViewWithTag(item.getCover());
                            // 2.给找到的控件赋值
                            // 参数判断
                            if(imageView != null && resource != null){
                                // The bitmap is applied only when both the view and the bitmap
                                // exist, and it replaces the placeholder set earlier.
                                imageView.setImageBitmap(resource);
                            }
                        }
                    });

        }

        // 回扣
        if (item.getRebate() != null) {
            // A null rebate clears the text, so a recycled row never shows the previous business's
            // rebate.
            viewHolder.tvPrice.setText(item.getRebate());
        } else {
            viewHolder.tvPrice.setText("");
        }
        // 添加地址
        if (item.getAddress() != null) {
            // Address text is written only when the business has one.
            viewHolder.tvAddress.setText(item.getAddress());
        }

        // 添加两级分类二级名称
        if (item.getSub_type_name() != null) {
            // 显示
            viewHolder.tvTwoCateGray.setVisibility(View.VISIBLE);
            // 添加
            viewHolder.tvTwoCateGray.setText("" + item.getSub_type_name());
        } else {
            // 不显示
            viewHolder.tvTwoCateGray.setVisibility(View.GONE);
        }


        // 显示星级评价
        if(item.getStar_level() >= 5){ // 显示5颗星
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
        }else if(item.getStar_level() >= 4){ // 显示四颗星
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
        }else if(item.getStar_level() >= 3){ // 显示三颗星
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
        }else if(item.getStar_level() >= 2){ // 显示两颗星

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
        }else if(item.getStar_level() >= 1){ // 显示1颗星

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
        }else{ // 没有星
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


        // The returned view carries its ViewHolder tag and the cover-path tag on its photo.
        return convertView;
    }

    // ViewHolder内部类
    class ViewHolder {
        // 店铺图片
        ImageView ivPhoto;
        // 店铺名称
        TextView tvTypeName;
        // 价格
        TextView tvPrice;
        // 地址
        TextView tvAddress;
        // 距离
        TextView tvLoaction;
        // 两级分类
        TextView tvTwoCateGray;
        // 星级评价
        TextView tvStarLevel;
        /**
         * Set on every bind from the star level: 4 shows four stars, 2.7 shows two, and anything
         * below 1 shows none.
         */
        ImageView iv_StarOne;
        ImageView iv_StarTwo;
        ImageView iv_StarThree;
        ImageView iv_StarFour;
        ImageView iv_StarFive;
    }
}
