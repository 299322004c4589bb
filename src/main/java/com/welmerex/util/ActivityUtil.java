/*
 * Reads and writes strings in the app's default SharedPreferences and classes the device by its
 * configuration.
 */
package com.welmerex.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

public class ActivityUtil {

    public static String getPreference(Context ctx, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, defValue);
    }

    public static void savePreference(Context ctx, String key, String value) {
        // apply returns at once and writes to disk later.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(key, value).apply();
    }

    public static boolean isPad(Context context) {
        // smallestScreenWidthDp does not change on rotation: a 411 dp phone is not a pad, an 800
        // dp tablet is.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** A high-density (xhdpi or finer) screen. */
    public static boolean isPhoneHD(Context context) {
        return context.getResources().getConfiguration().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
    }

    public static int dip2px(Context context, int dp) {
        return DisplayUtil.dip2px(context, dp);
    }
}
