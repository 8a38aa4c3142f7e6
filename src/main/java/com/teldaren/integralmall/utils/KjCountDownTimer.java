/*
 * Turns CountDownTimer callbacks into messages on the given Handler, so the receiving code handles
 * ticks and the end in its own handleMessage.
 */
package com.teldaren.integralmall.utils;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

/**
 * 倒计时：每次计时发送 what=1（obj为剩余毫秒），结束发送 what=2
 */
public class KjCountDownTimer extends CountDownTimer {

    private Handler handler;

    public KjCountDownTimer(long millisInFuture, long countDownInterval, Handler handler) {
        super(millisInFuture, countDownInterval);
        this.handler = handler;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // obtainMessage takes a pooled Message; the remaining time is boxed into obj as a Long.
        Message msg = handler.obtainMessage(1, millisUntilFinished);
        handler.sendMessage(msg);
    }

    @Override
    public void onFinish() {
        handler.sendEmptyMessage(2);
    }
}
