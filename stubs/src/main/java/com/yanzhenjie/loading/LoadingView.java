// Stand-in for com.yanzhenjie:loading 1.0.2 (not served): the one view recyclerview-swipe 1.1.4's
// load-more footer inflates (recycler_swipe_view_load_more) and colours with setCircleColors.
package com.yanzhenjie.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three dots in a row, one colour each.
 */
public class LoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] colors = {0xFF777777, 0xFF777777, 0xFF777777};
    private final float dot;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dot = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setCircleColors(int color1, int color2, int color3) {
        colors[0] = color1;
        colors[1] = color2;
        colors[2] = color3;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (5 * dot), widthMeasureSpec),
                resolveSize((int) dot, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float x = (getWidth() - 5 * dot) / 2f + dot / 2;
        for (int color : colors) {
            paint.setColor(color);
            canvas.drawCircle(x, cy, dot / 2, paint);
            x += 2 * dot;
        }
    }
}
