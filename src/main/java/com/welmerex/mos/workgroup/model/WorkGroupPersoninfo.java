/*
 * All fields stay null when the JSON had no such person: person() fills from an empty object.
 */
package com.welmerex.mos.workgroup.model;

import java.io.Serializable;

/** A work-circle user: an article's author, a circle's administrator, a person's page. */
public class WorkGroupPersoninfo implements Serializable {

    public String userid;
    public String memberid;
    public String name;
}
