/*
 * Identity is the id alone: equals and hashCode agree, two null ids count as equal, and hashCode
 * is 0 then.
 */
package com.welmerex.mos.workgroup.model;

import android.text.TextUtils;

import java.io.Serializable;

/** A work circle; two entries are the same circle when their ids are. */
public class WorkGroupinfo implements Serializable {

    public String id;
    public String name;
    public String type;
    public WorkGroupPersoninfo administrator = new WorkGroupPersoninfo();

    public WorkGroupPersoninfo getAdministrator() {
        return administrator;
    }

    /**
     * Replaces the person instead of editing it, so memberid and name become null, and anyone
     * holding the old object keeps it unchanged.
     */
    public void setAdministrator(String userid) {
        administrator = new WorkGroupPersoninfo();
        administrator.userid = userid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WorkGroupinfo && TextUtils.equals(id, ((WorkGroupinfo) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
