/*
 * Only a launcher is here. The result reaches the calling activity's onActivityResult.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.content.Intent;

import com.welmerex.im.iminfo.GoMessageChatActivityInfo;

/**
 * Picks the group member to mention with "@" in a chat ("msgChatInfo"). The chat only
 * starts it: its result ("selectReply", an EnterDetailInfo) comes from the host, as request 4.
 */
public class IMSelectReplyActivity extends Activity {

    /**
     * The request code is always 4, so the caller must tell this result apart from its other
     * requests by that number.
     */
    public static void startThisForResult(Activity activity, GoMessageChatActivityInfo info) {
        activity.startActivityForResult(new Intent(activity, IMSelectReplyActivity.class).putExtra("msgChatInfo", info), 4);
    }
}
