/*
 * Loads each banner image with Glide scaled to fit inside the ImageView, so the whole image shows.
 * Both the view's scale type and Glide's transform are set to fit-centre.
 */
package com.teldaren.integralmall.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * 商品详情轮播图的图片加载（完整显示商品图片）
 */
public class GlideImageLoader1 extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(context).load(path).fitCenter().into(imageView);
    }
}
