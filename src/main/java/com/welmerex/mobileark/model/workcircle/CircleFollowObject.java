/*
 * Event that carries the changed circle's WorkGroupinfo, set once in the constructor for
 * subscribers to read.
 */
package com.welmerex.mobileark.model.workcircle;

import com.welmerex.mos.workgroup.model.WorkGroupinfo;

/** Posted on the EventBus when a followed circle changed (e.g. its administrator). */
public class CircleFollowObject {

    public final WorkGroupinfo info;

    public CircleFollowObject(WorkGroupinfo info) {
        this.info = info;
    }
}
