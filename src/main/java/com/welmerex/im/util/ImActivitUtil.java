/*
 * Small helpers for chat screens: one turns a multi-select map into a list, and the others open
 * the call screen in voice or video mode through CallActivity.start.
 */
package com.welmerex.im.util;

import android.content.Context;

import com.welmerex.im.call.CallActivity;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImActivitUtil {

    /** The messages chosen in a chat's multi-select (keyed by message id). */
    public static List<YuntxBaseMsg> getMoreChoseItem(Map<String, YuntxBaseMsg> mMoreChoseMap) {
        // Copies the values into a new list, so later changes to the map don't alter it; the order
        // follows the map's iteration.
        return new ArrayList<YuntxBaseMsg>(mMoreChoseMap.values());
    }

    /** Opens the voice call screen calling loginName (shown as name); info: the callee's details. */
    public static void startVoiceCallActivity(Context context, String name, String loginName, EnterDetailInfo info) {
        CallActivity.start(context, name, loginName, false);
    }

    public static void startVideoCallActivity(Context context, String name, String loginName, EnterDetailInfo info) {
        CallActivity.start(context, name, loginName, true);
    }
}
