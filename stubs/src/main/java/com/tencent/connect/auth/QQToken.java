// Stand-in for the QQ Open SDK (com.tencent.connect): no QQ app here, so nothing logs in or shares.
package com.tencent.connect.auth;

/**
 * The open id set on a Tencent instance.
 */
public class QQToken {

    private String openId;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
