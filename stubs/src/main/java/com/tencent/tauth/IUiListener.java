// Stand-in for the QQ Open SDK (com.tencent.tauth): no QQ app here, so nothing logs in or shares.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
