/*
 * A plain event holder whose public fields the poster fills and subscribers read.
 */
package com.welmerex.im.iminfo;

/**
 * EventBus event: a message came from userId; needReadly asks for a read receipt at once.
 */
public class ReadReplyMessageEvent {

    public String userId;
    public boolean needReadly;
    public int isPrivateMsg;
    public String messagid;
}
