/*
 * Holds the other side of a chat: a login name for a peer or a group id for a group, plus a
 * display name, all set and read through plain accessors.
 */
package com.welmerex.im.iminfo;

/**
 * The other side of a chat: the peer's IM account, or the group id for a group chat.
 */
public class BTUserItem {

    private String loginName;
    private String groupID;
    private String name;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
