package com.welmerex.util;

import android.content.Context;

import com.welmerex.mobileark.model.Global;

public class Utils {

    public static String getString(int resId) {
        return Global.getInstance().getContext().getString(resId);
    }

    public static int dp2px(int dp, Context context) {
        return DisplayUtil.dip2px(context, dp);
    }
}
