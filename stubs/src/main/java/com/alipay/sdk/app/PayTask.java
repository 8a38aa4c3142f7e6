// Stand-in for the Alipay SDK (com.alipay.sdk.app): billing is not rebuilt, so every payment ends unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: make pay() answer paid (9000) instead of cancelled (6001). No app code calls it.
     */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /**
     * Ignores orderInfo and returns at once, whereas Alipay's pay shows its cashier and blocks
     * until the payment ends.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (answerPaid) {
            return "resultStatus={9000};result={};memo={}";
        }
        return "resultStatus={6001};result={};memo={用户取消}";
    }
}
