package com.welmerex.mos.contact.utils;

import android.os.Handler;

public class Util {

    // The friend lists these four refresh are screens outside this app: nothing to refresh here.
    public static void refreshMyFriend() {
    }

    public static void refreshMyFriendGroup() {
    }

    public static void deleMyFriendGroup() {
    }

    public static void reNameRootFriend() {
    }

    /** The users' online states are already stored (YuntxImUtil.setImuserState): tells handler. */
    public static void getOnLineRefresh(Handler handler) {
        handler.sendEmptyMessage(0);
    }
}
