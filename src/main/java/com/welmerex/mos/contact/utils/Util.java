/*
 * Static helpers of the contact screens: an index-letter lookup in a channel list and signals to a
 * Handler.
 */
package com.welmerex.mos.contact.utils;

import android.os.Handler;

import com.welmerex.mobileark.channel.object.CMSChannelInfo;

import java.util.List;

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
        // Sends what 0 with no obj; the Handler queues it for its own thread, so this can be
        // called from any thread.
        handler.sendEmptyMessage(0);
    }

    /** The first channel whose jianpin starts with the letter ("#": with no letter), or -1. */
    public static int searchFirstNamePositionByChar(String letter, List<CMSChannelInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            String jianpin = list.get(i).jianpin;
            // The index letter: "zhang" gives "Z", while "3com" or an empty or null jianpin gives
            // "#". The match ignores case, so "z" finds "Z", and an empty list returns -1.
            char first = jianpin == null || jianpin.isEmpty() ? '#' : Character.toUpperCase(jianpin.charAt(0));
            String key = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
            if (key.equalsIgnoreCase(letter)) {
                return i;
            }
        }
        return -1;
    }
}
