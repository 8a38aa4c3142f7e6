/*
 * Builds its whole layout in code during onCreate: a titled row of radio buttons for each non-null
 * option array, a quantity stepper when type is 2, and a confirm button. setType must therefore be
 * called before the dialog is first shown. Confirming reads the checked indexes, reports them to
 * the listener in the format the type selects, and dismisses the dialog.
 */
package com.teldaren.integralmall.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * TypeDialog：选择颜色、尺寸（立即购买时还有数量）。
 * type 1（加入购物车）回调 okLisenger(颜色, 尺寸)；type 2（立即购买）回调 okLisenger("颜色序号,尺寸序号", 数量)
 */
public class TypeDialog extends Dialog {

    private DialogLisenterBack lisenterBack;
    private String[] colors;
    private String[] sizes;
    /**
     * Any value other than 2 leaves out the stepper. Only 1 reports names on confirm; every other
     * value reports indexes.
     */
    private int type = 1;
    /**
     * Starts at 1, and the stepper keeps it at 1 or more.
     */
    private int num = 1;
    private RadioGroup rgColor;
    private RadioGroup rgSize;

    public TypeDialog(Context context, DialogLisenterBack lisenterBack, String[] colors, String[] sizes) {
        super(context);
        this.lisenterBack = lisenterBack;
        this.colors = colors;
        this.sizes = sizes;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(30, 30, 30, 30);
        rgColor = addGroup(layout, "颜色", colors);
        rgSize = addGroup(layout, "尺寸", sizes);
        // In the stepper, minus stops at 1 and plus has no upper bound. Each press updates the
        // label.
        if (type == 2) {
            LinearLayout numLayout = new LinearLayout(getContext());
            final TextView tvNum = new TextView(getContext());
            Button btnDec = new Button(getContext());
            Button btnAdd = new Button(getContext());
            addText(numLayout, "数量");
            btnDec.setText("-");
            btnAdd.setText("+");
            tvNum.setText(String.valueOf(num));
            tvNum.setPadding(30, 0, 30, 0);
            numLayout.addView(btnDec);
            numLayout.addView(tvNum);
            numLayout.addView(btnAdd);
            btnDec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (num > 1) {
                        num--;
                        tvNum.setText(String.valueOf(num));
                    }
                }
            });
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    num++;
                    tvNum.setText(String.valueOf(num));
                }
            });
            layout.addView(numLayout);
        }
        Button btnOk = new Button(getContext());
        btnOk.setText("确定");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int color = checkedIndex(rgColor);
                int size = checkedIndex(rgSize);
                // Type 1 passes the selected names, using "" for a missing array. Other types pass
                // indexes, such as "2,0" for the third color and the first size, plus the quantity
                // as text, such as "3".
                if (type == 1) {
                    lisenterBack.okLisenger(colors == null ? "" : colors[color], sizes == null ? "" : sizes[size]);
                } else {
                    lisenterBack.okLisenger(color + "," + size, String.valueOf(num));
                }
                dismiss();
            }
        });
        layout.addView(btnOk);
        setContentView(layout);
    }

    private void addText(LinearLayout parent, String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        parent.addView(tv);
    }

    /**
     * A null array adds neither a title nor a group and returns null, which checkedIndex maps to
     * index 0.
     */
    private RadioGroup addGroup(LinearLayout parent, String title, String[] items) {
        if (items == null) {
            return null;
        }
        addText(parent, title);
        RadioGroup group = new RadioGroup(getContext());
        group.setOrientation(RadioGroup.HORIZONTAL);
        // The first button is checked right after the loop, so each group starts with a selection.
        // The group sits in a horizontal scroller so a long option list can scroll sideways.
        for (String item : items) {
            RadioButton rb = new RadioButton(getContext());
            rb.setText(item);
            group.addView(rb);
        }
        ((RadioButton) group.getChildAt(0)).setChecked(true);
        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        scrollView.addView(group);
        parent.addView(scrollView);
        return group;
    }

    private int checkedIndex(RadioGroup group) {
        if (group == null) {
            return 0;
        }
        // The checked id is turned back into the child's position, which the confirm handler also
        // uses as the index into the option array.
        return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
    }
}
