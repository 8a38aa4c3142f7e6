package com.teldaren.integralmall.constant;

/**
 * 常量
 */
public class Constant {

    /**
     * 选择图片的最大张数
     */
    public static final int IMAGESIZE = 1;
}
