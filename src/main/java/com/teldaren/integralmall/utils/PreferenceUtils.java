/*
 * Stores and reads strings in one private preferences file named config, reached through
 * MyApplication.context.
 */
package com.teldaren.integralmall.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldaren.integralmall.app.MyApplication;

/**
 * 简单的键值保存（城市、省份、手机号、密码）
 */
public class PreferenceUtils {

    public static String getString(String key) {
        // A key that was never written reads back as an empty string.
        return getPreferences().getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes them to disk in the background.
        getPreferences().edit().putString(key, value).apply();
    }

    private static SharedPreferences getPreferences() {
        return MyApplication.context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }
}
