/*
 * Built by getGroupArticleUserListfromnet, which appends to the list; ts goes back as the next
 * request's ts.
 */
package com.welmerex.mos.workgroup.model;

import java.util.ArrayList;
import java.util.List;

/** A page of a user's articles, the user's cover image and the ts the next page starts from. */
public class WorkGroupArticlesinfo {

    public List<WorkGroupArticleinfo> workGroupArticleinfos = new ArrayList<WorkGroupArticleinfo>();
    public String userBgImg;
    public long ts;
}
