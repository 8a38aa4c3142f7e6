/*
 * Receives the two strings a dialog reports when it is confirmed.
 */
package com.teldaren.integralmall.dialog;

/**
 * 对话框确认回调
 */
public interface DialogLisenterBack {

    void okLisenger(String key, String value);
}
