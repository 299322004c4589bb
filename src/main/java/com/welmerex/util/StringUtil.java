/*
 * Static string helpers: null-or-empty checks, and a text-width measure made with a fresh Paint.
 */
package com.welmerex.util;

import android.graphics.Paint;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** The width in pixels of the text drawn at the given text size. */
    public static int getCharacterWidth(String text, int textSizePx) {
        Paint paint = new Paint();
        paint.setTextSize(textSizePx);
        // The float width is rounded up, so 10.2 pixels gives 11.
        return (int) Math.ceil(paint.measureText(text));
    }
}
