/*
 * Header positions passed to the header helpers together with a title or image.
 */
package com.teldaren.integralmall.constant;

/**
 * 标题栏位置常量
 */
public class ActionBarConstant {

    public enum Position {
        LEFT, RIGHT, CENTER, SHARE, MORE
    }
}
