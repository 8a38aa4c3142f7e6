/*
 * Writes info-level log lines under one fixed tag for the whole app.
 */
package com.teldaren.integralmall.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

    private static final String TAG = "IntegralMall";

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
