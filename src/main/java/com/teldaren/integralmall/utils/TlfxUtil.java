package com.teldaren.integralmall.utils;

/**
 * 输入校验
 */
public class TlfxUtil {

    /**
     * 折扣：大于0小于10，最多一位小数，如 8、8.5
     */
    public static boolean isDiscount(String discount) {
        // Whole-string match: "8.5" and "0.5" pass, while "10", "0" and "8.50" fail.
        return discount.matches("[1-9](\\.\\d)?|0\\.[1-9]");
    }
}
