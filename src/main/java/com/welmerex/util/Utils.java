/*
 * Static helpers that reach the app through Global's context or a given Context: resource strings,
 * relaunching the app, a preference flag, a storage folder and a dp conversion.
 */
package com.welmerex.util;

import android.content.Context;
import android.content.Intent;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;

public class Utils {

    public static String getString(int resId) {
        return Global.getInstance().getContext().getString(resId);
    }

    /** Starts the app afresh from its launch screen, where the user logs in; its open screens are cleared. */
    public static void doRelogin(Context context) {
        // ACTION_MAIN with CATEGORY_LAUNCHER, limited to this package, resolves to the launch
        // screen. NEW_TASK lets a non-Activity context start it, and CLEAR_TASK works only
        // together with NEW_TASK.
        context.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** Asks again, at the next login, for a gesture pattern ("isloginshow", turned off by skipping it). */
    public static void isLoginShow(Context context) {
        SharedPreferencesHelper.getInstance(context).putBoolean("isloginshow", true);
    }

    /** The app's folder of this name (created) on the device's storage. */
    public static String getSysDirectory(String name) {
        return Global.getInstance().getContext().getExternalFilesDir(name).getPath();
    }

    public static int dp2px(int dp, Context context) {
        return DisplayUtil.dip2px(context, dp);
    }
}
