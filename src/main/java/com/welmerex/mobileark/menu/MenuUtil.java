/*
 * Both checks answer false for any module or page, so every licence-gated feature stays off. The
 * Context and the names passed in are never read.
 */
package com.welmerex.mobileark.menu;

import android.content.Context;

/**
 * The licence check. The licensed modules come from the server at login, which this app does
 * not have: no module is licensed.
 */
public class MenuUtil {

    public static boolean isLicenseModule(Context context, String module) {
        return false;
    }

    public static boolean isLicensePage(Context context, String page) {
        return false;
    }
}
