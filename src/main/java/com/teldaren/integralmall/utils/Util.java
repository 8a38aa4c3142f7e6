/*
 * Shows a list of strings as dialog items anchored to the bottom of the screen and reports the
 * tapped item through OnWheelViewClick.
 */
package com.teldaren.integralmall.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;

/**
 * 底部选项列表
 */
public class Util {

    public interface OnWheelViewClick {
        void onClick(View view, int position);
    }

    public static void alertBottomWheelOption(Context context, ArrayList<String> list, final OnWheelViewClick click) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(list.toArray(new String[list.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback gets the dialog's ListView and the zero-based index of the
                        // item; as with any AlertDialog list, the dialog closes after the tap.
                        click.onClick(((AlertDialog) dialog).getListView(), which);
                    }
                })
                .create();
        // The window exists once create() has run, so gravity can be set before show.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }
}
