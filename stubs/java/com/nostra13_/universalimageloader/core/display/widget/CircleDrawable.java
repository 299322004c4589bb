/*
 * Stand-in for the app's renamed fork of Universal Image Loader: the served UIL 1.9.5 circle
 * drawable, with the given stroke width and no stroke colour.
 */
package com.nostra13_.universalimageloader.core.display.widget;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

public class CircleDrawable extends CircleBitmapDisplayer.CircleDrawable {

    public CircleDrawable(Bitmap bitmap, int strokeWidth) {
        super(bitmap, null, strokeWidth);
    }
}
