/*
 * Converts dp and sp to pixels and measures the navigation bar.
 */
package com.welmerex.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

    public static int dip2px(Context context, int dp) {
        // Rounded to the nearest pixel: 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int sp2px(Context context, int sp) {
        // scaledDensity also carries the user's font size setting.
        return Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** The height of the navigation bar at the bottom of the screen, 0 when there is none. */
    public static int getBottomStatusHeight(Context context) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(real);
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(usable);
        // context must be an Activity or the cast throws; the result is the real display height
        // minus the usable height, e.g. 2400 - 2274 = 126 px.
        return real.heightPixels - usable.heightPixels;
    }
}
