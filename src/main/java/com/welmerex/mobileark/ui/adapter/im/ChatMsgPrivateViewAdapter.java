/*
 * Adds nothing to ChatMsgViewAdapter: the constructor arguments pass straight through, so
 * private-chat rows look and behave the same.
 */
package com.welmerex.mobileark.ui.adapter.im;

import android.content.Context;

import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;

/** The rows of a private chat; its messages go when the chat is left (MessageChatActivity.onPause). */
public class ChatMsgPrivateViewAdapter extends ChatMsgViewAdapter {

    public ChatMsgPrivateViewAdapter(Context context, String groupId, MessageChatActivity chat) {
        super(context, groupId, chat);
    }
}
