/*
 * Builds and shows a PopupWindow and can dim the host activity while the popup is open.
 * PopupWindowBuilder collects the options and writes the two dimming settings straight into the
 * CustomPopWindow it creates up front. create() then wraps the finished PopupWindow into that same
 * object. The show methods dim the window first, and the dismiss listener set in create() restores
 * full opacity however the popup closes.
 */
package com.teldaren.integralmall.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * CustomPopWindow：PopupWindow 的构建器封装（可选背景变暗）
 */
public class CustomPopWindow {

    private Context mContext;
    /**
     * This stays null until create() runs, so the show methods and dissmiss need create() first.
     */
    private PopupWindow mPopupWindow;
    private boolean mIsBackgroundDark;
    /**
     * The window alpha used while dimmed; it is 0.7 by default, and 1.0 means no visible change.
     */
    private float mBackgroundDarkAlpha = 0.7f;

    private CustomPopWindow(Context context) {
        mContext = context;
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        darken();
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        darken();
        mPopupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    public void dissmiss() {
        mPopupWindow.dismiss();
    }

    private void darken() {
        // Dimming needs an Activity context, because only an Activity has a window to change; with
        // any other context the popup shows undimmed.
        if (mIsBackgroundDark && mContext instanceof Activity) {
            setWindowAlpha(mBackgroundDarkAlpha);
        }
    }

    private void setWindowAlpha(float alpha) {
        // The attributes are fetched, changed and set back because a window only picks up changed
        // layout parameters through setAttributes.
        WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        params.alpha = alpha;
        ((Activity) mContext).getWindow().setAttributes(params);
    }

    public static class PopupWindowBuilder {

        private CustomPopWindow mCustomPopWindow;
        private View mContentView;
        private int mWidth;
        private int mHeight;
        private boolean mFocusable = true;
        private boolean mOutsideTouchable = true;
        private boolean mClippingEnable = true;
        /**
         * -1 marks that no animation style was chosen, so the platform default stays.
         */
        private int mAnimationStyle = -1;

        public PopupWindowBuilder(Context context) {
            mCustomPopWindow = new CustomPopWindow(context);
        }

        public PopupWindowBuilder setView(View view) {
            mContentView = view;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            mFocusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
            mOutsideTouchable = outsideTouchable;
            return this;
        }

        public PopupWindowBuilder setClippingEnable(boolean enable) {
            mClippingEnable = enable;
            return this;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean isDark) {
            mCustomPopWindow.mIsBackgroundDark = isDark;
            return this;
        }

        public PopupWindowBuilder setBgDarkAlpha(float darkAlpha) {
            mCustomPopWindow.mBackgroundDarkAlpha = darkAlpha;
            return this;
        }

        public PopupWindowBuilder setAnimationStyle(int animationStyle) {
            mAnimationStyle = animationStyle;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public CustomPopWindow create() {
            final CustomPopWindow window = mCustomPopWindow;
            // Width and height stay 0 unless size() was called; size() accepts pixel sizes or
            // LayoutParams constants such as WRAP_CONTENT.
            PopupWindow popupWindow = new PopupWindow(mContentView, mWidth, mHeight);
            popupWindow.setFocusable(mFocusable);
            popupWindow.setOutsideTouchable(mOutsideTouchable);
            popupWindow.setClippingEnabled(mClippingEnable);
            // A background drawable is set so that outside touches and the back key can dismiss
            // the popup on platform versions that ignore them without one.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (mAnimationStyle != -1) {
                popupWindow.setAnimationStyle(mAnimationStyle);
            }
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The same two checks as darken() decide whether there is any dimming to undo.
                    if (window.mIsBackgroundDark && window.mContext instanceof Activity) {
                        window.setWindowAlpha(1.0f);
                    }
                }
            });
            window.mPopupWindow = popupWindow;
            return window;
        }
    }
}
