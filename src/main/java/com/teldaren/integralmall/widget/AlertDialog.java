/*
 * Builds a dialog with a title, a masked text field and two buttons inside a plain Dialog.
 * builder() must run before the other methods, since they all use the views it creates. Each
 * button runs its listener and then closes the dialog. The typed text can be read through
 * getEditText while the listener runs.
 */
package com.teldaren.integralmall.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * AlertDialog：带输入框的对话框（支付密码）
 */
public class AlertDialog {

    private Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private EditText editText;
    private Button btnNeg;
    private Button btnPos;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(30, 30, 30, 30);
        txtTitle = new TextView(context);
        txtTitle.setTextSize(18);
        txtTitle.setGravity(Gravity.CENTER);
        editText = new EditText(context);
        // TYPE_TEXT_VARIATION_PASSWORD needs TYPE_CLASS_TEXT alongside it; together they mask the
        // typed characters.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout layoutButtons = new LinearLayout(context);
        btnNeg = new Button(context);
        btnPos = new Button(context);
        // Width 0 with weight 1 gives each button half the row, with the negative button on the
        // left and the positive on the right.
        layoutButtons.addView(btnNeg, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layoutButtons.addView(btnPos, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(txtTitle);
        layout.addView(editText);
        layout.addView(layoutButtons);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return this;
    }

    public AlertDialog setTitle(String title) {
        txtTitle.setText(title);
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setEditMsg(String msg) {
        // This sets the field's hint, not its text, so getEditText returns nothing until the user
        // types.
        editText.setHint(msg);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(btnNeg, text, listener);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(btnPos, text, listener);
        return this;
    }

    /**
     * Calling a setter again replaces that button's label and listener.
     */
    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it can still read getEditText before the
                // dialog closes.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
    }

    public String getEditText() {
        return editText.getText().toString();
    }

    public void show() {
        dialog.show();
    }
}
