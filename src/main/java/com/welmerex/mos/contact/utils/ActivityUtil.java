/*
 * Keeps a four-argument preference call working by forwarding it to the default preferences
 * through com.welmerex.util.ActivityUtil, which returns defValue for a missing key.
 */
package com.welmerex.mos.contact.utils;

import android.content.Context;

public class ActivityUtil {

    /** The app's preference; the flag's meaning is not visible in the code that calls this, and it is unused. */
    public static String getPreference(Context ctx, String key, String defValue, boolean flag) {
        return com.welmerex.util.ActivityUtil.getPreference(ctx, key, defValue);
    }
}
