// Stand-in for the QQ Open SDK (com.tencent.connect): no QQ app here, so nothing logs in or shares.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    // Without a QQ session there is no user to read.
    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-6, "没有安装QQ", null));
    }
}
