/*
 * Tells whether a given map app is installed by looking up its fixed package name.
 */
package com.teldaren.integralmall.utils;

import android.content.pm.PackageManager;

import com.teldaren.integralmall.app.MyApplication;

/**
 * 判断地图应用是否安装
 */
public class PackageManagerUtil {

    public static boolean haveGaodeMap() {
        return isInstalled("com.autonavi.minimap");
    }

    public static boolean haveBaiduMap() {
        return isInstalled("com.baidu.BaiduMap");
    }

    private static boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that isn't installed, so
            // reaching the next line means it is. This relies on MyApplication.context already
            // being set.
            MyApplication.context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
