/*
 * A single static helper that wraps one Glide load chain. The context passed in decides which
 * lifecycle the request follows, so a request from a finished screen is dropped with it.
 */
package com.teldaren.integralmall.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Glide加载网络图片
 */
public class GlideImageUtil {

    /**
     * 不做动画、缓存原图和结果，快速显示
     */
    public static void downloadImageViewFast(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }
}
