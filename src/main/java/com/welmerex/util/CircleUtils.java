/*
 * Static helpers: status bar looks, a per-user cover cache in the "circle" preferences, coordinate
 * parsing and file removal.
 */
package com.welmerex.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import java.io.File;

/** Helpers of the work-circle screens. */
public class CircleUtils {

    private static final String PREFERENCES = "circle";

    public static int getStatusBarHeigh(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the system has no such dimension, so callers must allow a zero offset.
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // setStatusBarColor needs API 21 and only takes effect with this flag set.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    /** Lays the screen out under the status bar and gives the bar dark icons. */
    public static void StatusBarLightMode(Activity activity) {
        // Sets exactly these three flags and clears any other system UI flags the window had.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** The cover image last shown on this user's article page, or "". */
    public static String getPersonArticleCover(Context context, String userid) {
        // Keyed "cover_" + userid; a null userid reads the key "cover_null".
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("cover_" + userid, "");
    }

    public static void savePersonArticleCover(Context context, String userid, String url) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("cover_" + userid, url).apply();
    }

    /** "latitude,longitude" as two numbers. */
    public static double[] getCoordinate(String mars) {
        String[] parts = mars.split(",");
        // "31.2, 121.5" gives [31.2, 121.5]; text without a comma throws
        // ArrayIndexOutOfBoundsException, and non-numbers throw NumberFormatException.
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    public static void deleteFile(String path) {
        // A missing file or a failed delete passes silently: File.delete's boolean is not passed
        // on.
        new File(path).delete();
    }
}
