/*
 * A touch-driven pattern pad: onTouchEvent collects every cell the finger passes within radius()
 * of its centre, onDraw paints those cells and the lines joining them, and lifting the finger
 * reports the cell string to the listener. A new ACTION_DOWN always starts from an empty pattern,
 * and markError switches the drawing to the error color until that next touch.
 */
package com.welmerex.mobileark.watchdog.service;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3x3 pattern pad. Cells are numbered 0-8 row by row; a finished drawing is handed to the
 * OnCompleteListener as the touched cells in order, e.g. "0148".
 */
public class LocusPassWordView extends View {

    public interface OnCompleteListener {
        void onComplete(String mPassword);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder cells = new StringBuilder();
    private boolean error;
    private OnCompleteListener listener;

    public LocusPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public void clearPassword() {
        cells.setLength(0);
        error = false;
    }

    public void markError() {
        error = true;
        invalidate();
    }

    /**
     * Centres sit in the middle of each third: in a 300 px wide view, cell 4 (column 1) gets x =
     * 1.5 * 300 / 3 = 150.
     */
    private float x(int cell) {
        return (cell % 3 + 0.5f) * getWidth() / 3;
    }

    private float y(int cell) {
        return (cell / 3 + 0.5f) * getHeight() / 3;
    }

    /**
     * A ninth of the shorter side, e.g. 33.3 px on a 300 x 450 view; centres are at least three
     * radii apart, so circles never touch.
     */
    private float radius() {
        return Math.min(getWidth(), getHeight()) / 9f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            clearPassword();
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            for (int i = 0; i < 9; i++) {
                // A cell enters the string only once: one already drawn is skipped, so crossing
                // back over it adds nothing.
                if (Math.hypot(event.getX() - x(i), event.getY() - y(i)) < radius() && cells.indexOf("" + i) < 0) {
                    cells.append(i);
                }
            }
        } else if (action == MotionEvent.ACTION_UP && cells.length() > 0 && listener != null) {
            // Reports only when at least one cell was touched; a cancelled gesture just redraws
            // and keeps its cells.
            listener.onComplete(cells.toString());
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(error ? 0xffff695e : 0xff1e5aa8);
        for (int i = 0; i < 9; i++) {
            paint.setStyle(cells.indexOf("" + i) < 0 ? Paint.Style.STROKE : Paint.Style.FILL);
            canvas.drawCircle(x(i), y(i), radius(), paint);
        }
        for (int i = 1; i < cells.length(); i++) {
            int from = cells.charAt(i - 1) - '0';
            int to = cells.charAt(i) - '0';
            canvas.drawLine(x(from), y(from), x(to), y(to), paint);
        }
    }
}
