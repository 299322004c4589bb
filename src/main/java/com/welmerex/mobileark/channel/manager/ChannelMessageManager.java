/*
 * Tells receivers of new channel contents whether to add them or redraw everything.
 */
package com.welmerex.mobileark.channel.manager;

public class ChannelMessageManager {

    /** The "action" of a new-contents broadcast: add the "infos", or redraw. */
    public enum ChannelNewMessageAction {
        ADD, REFRESH
    }
}
