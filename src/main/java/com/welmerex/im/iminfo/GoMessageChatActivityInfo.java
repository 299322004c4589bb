/*
 * Carries the parameters for opening a chat screen as one Serializable value, so it can travel as
 * an intent extra. The identity fields (group flag, source screen, account, group id) are fixed at
 * construction. The display name, online state and private-message flag can change afterwards.
 */
package com.welmerex.im.iminfo;

import java.io.Serializable;

/**
 * What opens a chat screen (extra "msgChatInfo").
 */
public class GoMessageChatActivityInfo implements Serializable {

    public static final int ImState_online = 1;
    public static final int ImState_offline = 0;

    private final boolean isGroup;
    private final String fromWhichActivity;
    private final String imAccount;
    private String userOrGroupName;
    private final String groupID;
    /**
     * Defaults to ImState_offline (0) until a caller sets ImState_online (1); no other values are
     * defined here.
     */
    private int isImState = ImState_offline;
    /**
     * Stays zero unless setIsPrivateMsg is called.
     */
    private int isPrivateMsg;

    public GoMessageChatActivityInfo(boolean isGroup, String fromWhichActivity, String imAccount,
            String userOrGroupName, String groupID) {
        this.isGroup = isGroup;
        this.fromWhichActivity = fromWhichActivity;
        this.imAccount = imAccount;
        this.userOrGroupName = userOrGroupName;
        this.groupID = groupID;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public String getFromWhichActivity() {
        return fromWhichActivity;
    }

    public String getImAccount() {
        return imAccount;
    }

    public String getUserOrGroupName() {
        return userOrGroupName;
    }

    public void setUserOrGroupName(String userOrGroupName) {
        this.userOrGroupName = userOrGroupName;
    }

    public String getGroupID() {
        return groupID;
    }

    public int getIsImState() {
        return isImState;
    }

    public void setIsImState(int isImState) {
        this.isImState = isImState;
    }

    public int getIsPrivateMsg() {
        return isPrivateMsg;
    }

    public void setIsPrivateMsg(int isPrivateMsg) {
        this.isPrivateMsg = isPrivateMsg;
    }
}
