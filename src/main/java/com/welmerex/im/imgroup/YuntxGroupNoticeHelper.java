/*
 * Adds a one-time local tip message (body type 30) to a private chat. It scans the chat's stored
 * messages for an existing tip, and only when none is found saves a new one with the localized
 * text and broadcasts the notice intent so listeners can refresh.
 */
package com.welmerex.im.imgroup;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.fegroup.yuandong.R;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.model.Global;

public class YuntxGroupNoticeHelper {

    /** Puts the private chat's tip (body type 30) into the private chat with loginName, once. */
    public static void addPrivateChatTip(String loginName) {
        Context context = Global.getInstance().getContext();
        YuntxMsgManger store = YuntxMsgManger.getInstance(context);
        for (YuntxBaseMsg msg : store.getPerSionMessageList(loginName, 0, Integer.MAX_VALUE, 1)) {
            // Returning on the first type-30 message keeps the tip from being added twice.
            if (msg.getMessagebodytype() == 30) {
                return;
            }
        }
        ContentValues tip = ImCoreHelperManger.message("", loginName, 30, 1);
        tip.put("text", context.getString(R.string.im_privatemsg_tip));
        tip.put("sendstatus", 0);
        store.saveMessage(tip);
        context.sendBroadcast(new Intent("com.fh.im.notice"));
    }
}
