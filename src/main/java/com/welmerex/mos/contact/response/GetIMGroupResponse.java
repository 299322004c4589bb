/*
 * Only a holder for IMGroupInfo, which IMUtil.getIMGroupByIMGroupId fills column by column, count
 * kept as text.
 */
package com.welmerex.mos.contact.response;

public class GetIMGroupResponse {

    /** An IM group: its ids, member count, owner's IM account and notice (declared). */
    public static class IMGroupInfo {
        public String group_id;
        public String im_groupid;
        public String count;
        public String owner;
        public String declared;
    }
}
