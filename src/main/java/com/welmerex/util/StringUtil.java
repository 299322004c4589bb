package com.welmerex.util;

import android.graphics.Paint;
import android.text.TextUtils;

public class StringUtil {

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /** The width in pixels of the text drawn at the given text size. */
    public static int getCharacterWidth(String text, int textSizePx) {
        Paint paint = new Paint();
        paint.setTextSize(textSizePx);
        return (int) Math.ceil(paint.measureText(text));
    }
}
