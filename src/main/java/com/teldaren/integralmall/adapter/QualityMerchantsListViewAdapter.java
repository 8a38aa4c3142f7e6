/*
 * Builds each row of the quality-merchant list: cover image, name, address, sub-type and the first
 * rebate value. The cover is loaded asynchronously into a SimpleTarget rather than straight into
 * the view. When the bitmap arrives, the callback searches the ListView for the view whose tag
 * equals the cover path, so a recycled row now showing another merchant is not overwritten. That
 * search works only because getView tags the image view with the current cover path on both the
 * new-row and reused-row paths. Tapping the cover opens a CheckImageDialog with the full cover
 * address.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.dialog.CheckImageDialog;
import com.teldaren.integralmall.entity.Business;

import java.util.List;

/**
 * 优质商家列表的adapter
 */
public class QualityMerchantsListViewAdapter extends BaseAdapter {

    private ListView listView;
    private List<Business> items;
    private Context context;                 //上下文
    private LayoutInflater inflater;        //对象将layout下的xml配置文件解析并且实例化


    public boolean show = false;
    private static final String TAG = "QualityMerchantsListVie";

    /**
     * 自定义适配器构造器
     */
    public QualityMerchantsListViewAdapter(Context context, List<Business> items,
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
    public Business getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Business item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the root layout params from the XML are not applied
            // and the ListView gives the row its default params.
            convertView = inflater.inflate(R.layout.item_lsv_qualitymerchants, null);
            holder = new ViewHolder();

                holder.ivPhoto = (ImageView)convertView.findViewById(R.id.iv_homefrag_qualitybusiness_photo);

            holder.ivPhoto.setTag(item.getCover());  //用封面地址标记图片, 供异步加载完成后查找
            holder.tvName = (TextView)convertView.findViewById(R.id.tv_homefrag_qualitybusiness_name);
            holder.tvAddress = (TextView)convertView.findViewById(R.id.tv_homefrag_qualitybusiness_address);
            holder.tvType = (TextView)convertView.findViewById(R.id.tv_homefrag_qualitybusiness_type);
            holder.tvPrice = (TextView)convertView.findViewById(R.id.tv_homefrag_qualitybusiness_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
            // A reused row gets the new cover path as its tag, so a load started for an earlier
            // item no longer finds this view. A row that showed another cover shows the default
            // shop image until this cover's bitmap arrives.
            if (item.getCover() == null || !item.getCover().equals(holder.ivPhoto.getTag())) {
                holder.ivPhoto.setImageResource(R.mipmap.homefrag_shop_bg);
            }
            holder.ivPhoto.setTag(item.getCover());
        }


        if (item.getName() != null) {
            holder.tvName.setText(""+item.getName());
        }
        //显示商家封面
        if (item.getCover()!=null&&item.getCover().length()>5) {
            Glide.with(context)//配置上下文
                    .load("http://203.0.113.10:8080/IntegralShop" + item.getCover()) //设置图片路径(可以是file,uri,String，url等等)
                    .asBitmap()//强制Glide返回一个Bitmap对象
                    .error(R.mipmap.homefrag_shop_bg)//设置错误图片
                    .placeholder(R.mipmap.homefrag_shop_bg)//设置占位图
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The view is found by tag instead of through holder.ivPhoto, because
                            // by the time the load finishes that view may be bound to another
                            // merchant. If no view in the list carries this cover path any more,
                            // the bitmap is dropped.
                            ImageView iv = (ImageView) listView.findViewWithTag(item.getCover());
                            if (iv!=null && resource != null) {
                                iv.setImageBitmap(resource);
                            }
                        }
                    });
        } else {
            holder.ivPhoto.setImageResource(R.mipmap.homefrag_shop_bg);
        }
        // The listener is replaced on every bind. The captured final item makes the dialog show
        // this row's merchant's cover.
        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckImageDialog dialog=new CheckImageDialog(context);
                dialog.setImageUrl("http://203.0.113.10:8080/IntegralShop" + item.getCover());
                dialog.show();
                dialog.setCanceledOnTouchOutside(true);
            }
        });
        if (item.getRebate() != null) {
            Log.d(TAG, "getRebate: "+item.getRebate());
            holder.tvPrice.setVisibility(View.VISIBLE);
            // Only the text before the first comma is shown, after trimming; for example, a rebate
            // of " 8,5 " becomes "8,5" and then shows "8".
            holder.tvPrice.setText(item.getRebate().trim().split(",")[0]);
        } else {
            holder.tvPrice.setVisibility(View.GONE);
        }

        Log.d(TAG, "item.getAddress(): "+item.getAddress());
        // An address of 3 characters or fewer (or none) is cleared. Up to 7 characters it is
        // shown whole.
        if(item.getAddress()!=null && item.getAddress().length()>3) {
            // Past 7 characters, the cut depends on whether a sub-type is also shown. With a
            // sub-type, the first 7 characters are kept plus "...". Without one, up to 13
            // characters are shown whole, and longer addresses keep the first 10 plus "...". For
            // example, a 15-character address with no sub-type shows 10 characters followed by
            // "...".
            if (item.getAddress().length()>7) {
                if (item.getSub_type_name()==null) {
                    if (item.getAddress().length()>13) {
                        holder.tvAddress.setText(item.getAddress().substring(0,10)+"...");
                    } else {
                        holder.tvAddress.setText(item.getAddress());
                    }
                } else {
                    holder.tvAddress.setText(item.getAddress().substring(0,7)+"...");
                }
            } else {
                holder.tvAddress.setText(item.getAddress());
            }

        } else {
            holder.tvAddress.setText("");
        }

        // The type is cleared when null, so a recycled row does not keep the previous merchant's
        // type.
        if (item.getSub_type_name() != null) {
            holder.tvType.setText(item.getSub_type_name());
        } else {
            holder.tvType.setText("");
        }
        Log.d(TAG, "getView.end: ");
        return convertView;
    }

    /**
     * ViewHolder：优化holder
     */
    class ViewHolder {
        ImageView ivPhoto;          //封面
        TextView tvName;            //名称
        TextView tvAddress;         //地址
        TextView tvType;            //种类
        TextView tvPrice;           //价格
    }
}
