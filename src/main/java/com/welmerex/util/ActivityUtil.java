package com.welmerex.util;

import android.content.Context;

public class ActivityUtil {

    public static int dip2px(Context context, int dp) {
        return DisplayUtil.dip2px(context, dp);
    }
}
