/*
 * Builds a bottom sheet of text rows inside a plain Dialog. builder() must run first, because
 * every other method uses the layout and dialog it creates. Rows are added in call order, and
 * show() appends a grey cancel row before showing the dialog. Each row numbers itself from its
 * position, so listeners get 1 for the first item added.
 */
package com.teldaren.integralmall.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ActionSheetDialog：底部弹出的选项列表，which 从 1 开始
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        Orange
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private Context context;
    private Dialog dialog;
    private LinearLayout layoutContent;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        layoutContent = new LinearLayout(context);
        layoutContent.setOrientation(LinearLayout.VERTICAL);
        layoutContent.setBackgroundColor(Color.WHITE);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutContent);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The sheet spans the full width at the bottom and is as tall as its rows.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        addItem(strItem, Color.rgb(237, 105, 66), listener);
        return this;
    }

    private void addItem(String text, int color, final OnSheetItemClickListener listener) {
        // The index is taken before the row is added, so the first row gets 1 and the second gets
        // 2. The cancel row added by show() gets one more than the last item.
        final int which = layoutContent.getChildCount() + 1;
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 30, 0, 30);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows without a listener, such as the cancel row, only dismiss the dialog.
                if (listener != null) {
                    listener.onClick(which);
                }
                // Every row dismisses the dialog after its listener has run.
                dialog.dismiss();
            }
        });
        layoutContent.addView(tv);
    }

    public void show() {
        addItem("取消", Color.GRAY, null);
        dialog.show();
    }
}
