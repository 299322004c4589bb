/*
 * Draws a 3-by-3 grid of circles sized to fit the smaller side, filling those whose digit appears
 * in the path string that setPath sets and redraws.
 */
package com.welmerex.mobileark.watchdog.service;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A small 3x3 that shows a pattern (cells 0-8 as in LocusPassWordView) with its cells filled. */
public class LockIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String path = "";

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff1e5aa8);
    }

    public void setPath(String path) {
        this.path = path;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        for (int i = 0; i < 9; i++) {
            // '0' + i is the character code of digit i, so cell 4 is filled when the path holds
            // '4'; the path must not be null.
            paint.setStyle(path.indexOf('0' + i) < 0 ? Paint.Style.STROKE : Paint.Style.FILL);
            // i % 3 is the column and i / 3 the row: cell 4 is centred 1.5 cells in both ways,
            // with a radius of a quarter cell.
            canvas.drawCircle((i % 3 + 0.5f) * cell, (i / 3 + 0.5f) * cell, cell / 4, paint);
        }
    }
}
