/*
 * Draws 27 labels evenly down its height and maps the height of a touch to one of them. It tells
 * the listener only when the touched label changes within a gesture.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** The letters A-Z and # down the right edge; touching one reports it. */
public class RightIndexListView extends View {

    public interface OnRightIndexChangeListener {
        void onRightIndexChanged(String letter);
    }

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRightIndexChangeListener listener;
    private int touched = -1;

    public RightIndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRightIndexChangeListener(OnRightIndexChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each label gets a band of height/27 and sits on the band's bottom edge: with a height of
        // 540 the step is 20, A sits at 20 and # at 540.
        float step = getHeight() / (float) LETTERS.length();
        for (int i = 0; i < LETTERS.length(); i++) {
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, step * (i + 1), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Cleared so the next press reports its letter even if it is the one reported last.
            touched = -1;
            return true;
        }
        // Uses the same bands as onDraw, clamped so a finger dragged past either edge stays on A
        // or #: y 105 of 540 gives 105*27/540 = 5, which is F.
        int index = Math.max(0, Math.min(LETTERS.length() - 1, (int) (event.getY() * LETTERS.length() / getHeight())));
        if (index != touched && listener != null) {
            touched = index;
            listener.onRightIndexChanged(LETTERS.substring(index, index + 1));
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
