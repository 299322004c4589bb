/*
 * Calls the IM core helper's re-login only when the shared Yuntx flags record a failed login or a
 * broken network.
 */
package com.welmerex.util;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.yuntx.YuntxConstant;

public class InitUtil {

    /** Logs in to IM again after a failed login or a broken net (not after a login elsewhere). */
    public static void reloadInitIm() {
        if (YuntxConstant.isLoinedFailed || YuntxConstant.isnetbroken) {
            ImCoreHelperManger.getInstance().imreLogin();
        }
    }
}
