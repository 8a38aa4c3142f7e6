/*
 * Inherits the library's version dialog unchanged and adds only static flags that other code sets
 * before the dialog is shown.
 */
package com.teldaren.integralmall.activity;

import com.allenliu.versionchecklib.core.VersionDialogActivity;

/**
 * 版本更新对话框（HomeFragment 设置其样式开关）
 */
public class CustomVersionDialogActivity extends VersionDialogActivity {

    public static int customVersionDialogIndex;
    public static boolean isCustomDownloading;
    public static boolean isForceUpdate;
}
