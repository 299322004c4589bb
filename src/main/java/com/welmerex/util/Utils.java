package com.welmerex.util;

import com.welmerex.mobileark.model.Global;

public class Utils {

    public static String getString(int resId) {
        return Global.getInstance().getContext().getString(resId);
    }

    /** The app's folder of this name (created) on the device's storage. */
    public static String getSysDirectory(String name) {
        return Global.getInstance().getContext().getExternalFilesDir(name).getPath();
    }
}
