/*
 * Makes the view square in onMeasure, then in draw clips to the inscribed circle, fills it with a
 * solid colour and draws the TextView on top.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.TextView;

/** A TextView drawn as a solid circle (background and text clipped to the inscribed circle of a square). */
public class CircleView extends TextView {
    private final Path circle = new Path();

    public CircleView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The larger side wins, so text measured at 40 by 20 becomes 40 by 40.
        int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is rebuilt on every draw, so it follows size changes.
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip limited to this view's drawing.
        canvas.save();
        canvas.clipPath(circle);
        // The fill comes before super.draw so that the text lands on top of the colour.
        canvas.drawColor(0xFF00897B);
        super.draw(canvas);
        canvas.restore();
    }
}
