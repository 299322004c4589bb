/*
 * Filled by reflection from each attchlist entry; size is kept as text, so a numeric 1024 in the
 * JSON reads "1024".
 */
package com.welmerex.mos.workgroup.model;

/** A file attached to an article. */
public class WorkGroupAttachinfo {

    public String documentid;
    public String documentname;
    public String size;

    public String getDocumentid() {
        return documentid;
    }

    public String getDocumentname() {
        return documentname;
    }

    public String getSize() {
        return size;
    }
}
