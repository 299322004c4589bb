/*
 * Holds one contact's record; IMUtil fills info from the contact store or the server.
 */
package com.welmerex.mos.contact.model;

/**
 * A member of an IM group.
 */
public class IMGroupMemberInfo {

    public EnterDetailInfo info;
}
