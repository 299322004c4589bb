/*
 * setProgress stores the value and invalidates the view. onDraw then paints a light-gray full ring
 * with a coloured arc over it, sized to the smaller side of the view and placed at its top-left.
 */
package com.welmerex.mobileark.ui.activity.im.shortview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring filled clockwise to the progress (0 to 100). */
public class RoundProgressBar extends View {
    /**
     * This paint and the oval below are reused by every draw, so onDraw allocates nothing. The
     * paint's colour is switched between the track and the arc.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp, turned into pixels with the screen density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke so the stroke's outer edge stays inside the view.
        float inset = paint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        oval.set(inset, inset, size - inset, size - inset);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(0xFF1E88E5);
        // The arc starts at -90 degrees (the top) and sweeps clockwise. Progress 25 gives 360 * 25
        // / 100 = 90 degrees, a quarter ring.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
