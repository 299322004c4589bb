/*
 * Shows the chat partner's name from the serialized GoMessageChatActivityInfo extra in a single
 * TextView.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.welmerex.im.iminfo.GoMessageChatActivityInfo;

/**
 * A single chat's information: shows whom the chat ("msgChatInfo") is with. RESULT_OK closes the
 * chat; the chat only starts it.
 */
public class ChatInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        // Throws NullPointerException when "msgChatInfo" is absent, and the extra must be a
        // GoMessageChatActivityInfo for the cast to succeed.
        name.setText(((GoMessageChatActivityInfo) getIntent().getSerializableExtra("msgChatInfo")).getUserOrGroupName());
        setContentView(name);
    }
}
