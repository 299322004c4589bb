/*
 * Static entry points from the chat screens into YuntxMsgManger: deleting one message, several
 * messages or a whole private history, looking a message up by id, and fetching a message's file
 * again through FhimUtils. The single-message deletes for group and person chats all run through
 * delGroupHisMsg.
 */
package com.welmerex.im.imdb;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.mobileark.model.Global;
import com.welmerex.im.iminfo.YuntxBaseMsg;

import java.util.List;

/**
 * Finding and deleting stored messages. The int passed with a Handler is the what it gets once
 * the message is deleted.
 */
public class ImMsgModify {

    public static YuntxBaseMsg getImMessageByMessageid(Context context, boolean isGroup, String msgId) {
        // Looks the message up by its id alone, across every chat.
        return YuntxMsgManger.getInstance(context).getGroupMessagebyMsgId(msgId);
    }

    public static void delHisMsgById(Context context, String sessionId, String msgId, int what,
            Handler handler, int isPrivate) {
        delGroupHisMsg(context, sessionId, msgId, what, handler, isPrivate);
    }

    /** Deletes a message; answers how many were deleted. */
    public static long delGroupHisMsg(Context context, String sessionId, String msgId, int what,
            Handler handler, int isPrivate) {
        long deleted = YuntxMsgManger.getInstance(context).deleteMessage(sessionId, msgId);
        if (handler != null) {
            // The what is sent whether or not a row matched; only the returned count tells the two
            // cases apart.
            handler.sendEmptyMessage(what);
        }
        return deleted;
    }

    public static long delPersionHisMsg(Context context, String sessionId, String msgId, int what,
            Handler handler, int isPrivate) {
        return delGroupHisMsg(context, sessionId, msgId, what, handler, isPrivate);
    }

    /** Deletes the chosen messages, then has the chat reload (com.fh.im.notice). */
    public static void delMoreHisMsg(Context context, String sessionId, List<YuntxBaseMsg> msgs, int isPrivate) {
        for (YuntxBaseMsg msg : msgs) {
            // Deletes one message at a time, then sends a single broadcast once all are gone. Ids
            // that don't belong to this session are left alone.
            YuntxMsgManger.getInstance(context).deleteMessage(sessionId, msg.getMessageid());
        }
        context.sendBroadcast(new Intent("com.fh.im.notice"));
    }

    /** Deletes the history of every private chat (privatemsg 1). */
    public static void deletePrivateHisMessage(int privatemsg) {
        // Deletes every row with the given privatemsg value, across all sessions.
        YuntxMsgManger.getInstance(Global.getInstance().getContext()).deletePrivateMessages(privatemsg);
    }

    /** Fetches a message's file again and has the chat reload when it is in. */
    public static void reDecodeMsg(YuntxBaseMsg msg) {
        FhimUtils.downloadFile(msg);
    }
}
