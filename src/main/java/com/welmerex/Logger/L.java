/*
 * Thin static wrappers over Android's Log that write debug or error lines under a fixed tag, the
 * caller's tag, or the "im" tag.
 */
package com.welmerex.Logger;

import android.util.Log;

public class L {

    private static final String TAG = "mobileark";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debugIMMessage(String msg) {
        Log.d("im", msg);
    }
}
