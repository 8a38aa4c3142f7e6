/*
 * Holds the minimum width, minimum height and maximum size in bytes that it is given, for use as a
 * Matisse selection filter.
 */
package com.teldaren.integralmall.utils;

import com.zhihu.matisse.filter.Filter;

/**
 * 图片选择的尺寸、大小限制
 */
public class GifSizeFilter extends Filter {

    private int mMinWidth;
    private int mMinHeight;
    private int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }
}
