/*
 * Binds a list of IntegralGood items to RecyclerView rows: onCreateViewHolder inflates the gallery
 * item layout and looks up its views once, and onBindViewHolder fills them per position with a
 * shortened name, an image loaded by Glide, and a points or price label chosen by the item's type.
 * An optional listener, set through setOnItemClickLitener, receives click and long-click events
 * and is checked each time a row is bound.
 */
package com.teldaren.integralmall.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.entity.IntegralGood;

import java.util.List;

/**
 * Holds the list by reference, so the caller must notify the adapter after changing it.
 */
public class BestIntegralGoodAdapter extends RecyclerView.Adapter<BestIntegralGoodAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<IntegralGood> mDatas;
    private Context mContext;

    /**
     * The context is kept for Glide loads in onBindViewHolder, and the inflater is made from it
     * once here.
     */
    public BestIntegralGoodAdapter(Context context, List<IntegralGood> datats) {
        mInflater = LayoutInflater.from(context);
        mDatas = datats;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        // Reads the shared list on each call, so the count follows whatever the caller has put
        // into it.
        return mDatas.size();
    }

    /**
     * The view type is not used here.
     */
    @Override
    public BestIntegralGoodAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false lets the item's layout params come from the
        // RecyclerView without adding the view yet, which RecyclerView does itself.
        View view = mInflater.inflate(R.layout.activity_index_gallery_item, viewGroup, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        // Views are looked up once per holder here and reused on every rebind, not in the
        // ViewHolder constructor.
        viewHolder.ivImg = (ImageView) view.findViewById(R.id.iv_homefrag_bestgood_photo);
        viewHolder.tv_GoodName = (TextView) view.findViewById(R.id.tv_homefrag_bestgood_name);
        viewHolder.tvIntegral = (TextView) view.findViewById(R.id.tv_homefrag_bestgood_integral);
        viewHolder.tv_GoodType = (TextView) view.findViewById(R.id.tv_homefrag_bestgood_goodtype);
        viewHolder.tvType = (TextView) view.findViewById(R.id.tv_type);

        return viewHolder;
    }

    /**
     * 给自定义Item布局的控件填充内容
     *
     * @param viewHolder
     * @param position
     */
    @Override
    public void onBindViewHolder(final BestIntegralGoodAdapter.ViewHolder viewHolder, final int position) {
        // Names longer than 4 characters are cut to 4 plus an ellipsis, e.g. "ABCDEFG" shows
        // "ABCD...", while "ABCD" shows whole; a null name leaves whatever text the recycled view
        // held.
        if (mDatas.get(position).getName() != null) {
            if (mDatas.get(position).getName().length() > 4) {
                viewHolder.tv_GoodName.setText((mDatas.get(position).getName()).substring(0, 4) + "...");
            } else {
                viewHolder.tv_GoodName.setText(mDatas.get(position).getName());
            }
        }

        // Image paths are appended to the shop server root. With a null path nothing is loaded;
        // the view's earlier load is cleared and the placeholder shown.
        if (mDatas.get(position).getGoodImgUrl() != null) {
            // The source image is kept in the disk cache, and dontAnimate stops the fade from
            // flickering when recycled rows rebind.
            Glide
                    .with(mContext)
                    .load("http://203.0.113.10:8080/IntegralShop" + mDatas.get(position).getGoodImgUrl())
                    .asBitmap()
                    .error(R.mipmap.cartandhomefrag_place_bg)
                    .placeholder(R.mipmap.cartandhomefrag_place_bg)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(viewHolder.ivImg);
        } else {
            Glide.clear(viewHolder.ivImg);
            viewHolder.ivImg.setImageResource(R.mipmap.cartandhomefrag_place_bg);
        }

        // Type 1 shows integral points, and types 2 and 3 show the price in 元. Type 3 hides
        // tvType, and other types change no fields.
        if (mDatas.get(position).getType() == 1) {//纯积分商品
            viewHolder.tvIntegral.setText(mDatas.get(position).getIntegral() + "");
            viewHolder.tv_GoodType.setText("积分");
            viewHolder.tvType.setText("积分");
            viewHolder.tvType.setVisibility(View.VISIBLE);
        } else if (mDatas.get(position).getType() == 2) {//自营积分商品
            viewHolder.tvIntegral.setText(mDatas.get(position).getPrice() + "");
            viewHolder.tv_GoodType.setText("元");
            viewHolder.tvType.setText("自营");
            viewHolder.tvType.setVisibility(View.VISIBLE);
        } else if (mDatas.get(position).getType() == 3) {
            viewHolder.tvIntegral.setText(mDatas.get(position).getPrice() + "");
            viewHolder.tv_GoodType.setText("元");
            viewHolder.tvType.setVisibility(View.GONE);
        }

        //如果设置了回调，则设置点击事件
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time, whereas the long-click handler
                    // reads the holder's current layout position.
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, position);

                }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = viewHolder.getLayoutPosition();
                    mOnItemClickLitener.onItemLongClick(viewHolder.itemView, pos);
                    // Returning false leaves the long press unconsumed, so releasing the touch can
                    // also fire the click listener.
                    return false;
                }
            });
        }
    }
    /**
     * Fields are filled in onCreateViewHolder rather than in the constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivImg;
        TextView tv_GoodName;
        TextView tvIntegral;
        TextView tvType;
        TextView tv_GoodType;

        public ViewHolder(View view) {
            super(view);
        }
    }

    /*自定义接口*/
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Null until the setter runs; it is checked at bind time, so only rows bound after a listener
     * is set get click handlers.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
