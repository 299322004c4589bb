package com.welmerex.util;

import com.welmerex.mobileark.model.Global;

public class Utils {

    public static String getString(int resId) {
        return Global.getInstance().getContext().getString(resId);
    }
}
