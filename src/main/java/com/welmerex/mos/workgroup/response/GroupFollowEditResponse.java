/*
 * Holds the list MAWorkGroupManager built; the getter hands back that same list, so a change a
 * caller makes is seen by every holder of this response.
 */
package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.workgroup.model.WorkGroupinfo;

import java.util.ArrayList;

/** The followed circles after a follow edit. */
public class GroupFollowEditResponse {

    private final ArrayList<WorkGroupinfo> myfollowWorkGroupinfos;

    public GroupFollowEditResponse(ArrayList<WorkGroupinfo> myfollowWorkGroupinfos) {
        this.myfollowWorkGroupinfos = myfollowWorkGroupinfos;
    }

    public ArrayList<WorkGroupinfo> getMyfollowWorkGroupinfos() {
        return myfollowWorkGroupinfos;
    }
}
