// Stand-in for the QQ Open SDK (com.tencent.tauth): no QQ app here, so nothing logs in or shares.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

/**
 * Without QQ no session is ever valid: sharing and re-authorising end in the listener's onError,
 * and there is never a QQ answer for handleResultData to deliver.
 */
public class Tencent {

    static final int ERROR_NO_QQ = -6;
    static final String NO_QQ = "没有安装QQ";

    private final QQToken qqToken = new QQToken();

    private Tencent() {
    }

    /**
     * Both arguments are ignored, and each call gives a new instance, so an open id set on one
     * instance is not seen by another.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return false;
    }

    public String getOpenId() {
        return qqToken.getOpenId();
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    // Without QQ a token opens no session, so it is not kept.
    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(ERROR_NO_QQ, NO_QQ, null));
    }

    public void reAuth(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(ERROR_NO_QQ, NO_QQ, null));
    }

    public void logout(Context context) {
        qqToken.setOpenId(null);
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }
}
