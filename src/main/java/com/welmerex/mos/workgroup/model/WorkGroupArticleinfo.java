/*
 * Filled by MAWorkGroupManager.article(): the String fields by name from the server JSON, the two
 * people and the two lists by hand.
 */
package com.welmerex.mos.workgroup.model;

import java.util.ArrayList;
import java.util.List;

/** An article of a work circle. Flags are "1" (on) or "0". */
public class WorkGroupArticleinfo {

    public String id;
    public String groupId;
    public String groupName;
    public String groupType;
    public String type;
    public String subject;
    public String content;
    public String cover;
    public String snapshot;
    public String mars;
    public String location;
    public String isfav;
    public String top;
    /** "0": comments are open. */
    public String reply_options;
    public String reply;
    public String likes;
    public String liked;
    /**
     * Not read from JSON: fill() skips non-String fields, so it stays false until a screen sets
     * it.
     */
    public boolean isSeeAll;
    /**
     * Starts non-null, and article() replaces it with a person that is never null.
     */
    public WorkGroupPersoninfo administrator = new WorkGroupPersoninfo();
    public WorkGroupPersoninfo author_id = new WorkGroupPersoninfo();
    public List<String> urlslist = new ArrayList<String>();
    public List<WorkGroupAttachinfo> attchlist = new ArrayList<WorkGroupAttachinfo>();
    /**
     * article() does not fill this list, so it stays empty there.
     */
    public List<Object> workGroupArticleReplayinfos = new ArrayList<Object>();

    public WorkGroupPersoninfo getAdministrator() {
        return administrator;
    }

    public WorkGroupPersoninfo getAuthor_id() {
        return author_id;
    }
}
