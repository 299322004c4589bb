/*
 * Pairs a group id and a member's IM account with that member's avatar bitmap; the bitmap is a
 * public field, while the ids go through accessors.
 */
package com.welmerex.im.iminfo;

import android.graphics.Bitmap;

/**
 * A group member's avatar for the group's header picture (YuntxMsgManger.saveGroupPuzzle).
 */
public class YuntxGroupPersionInfo {

    private String groupid;
    private String imaccount;
    public Bitmap bitmap;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getImaccount() {
        return imaccount;
    }

    public void setImaccount(String imaccount) {
        this.imaccount = imaccount;
    }
}
