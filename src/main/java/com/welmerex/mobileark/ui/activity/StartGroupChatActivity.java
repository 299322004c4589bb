/*
 * Shows the "forward_data" extra text in a single TextView. The "type" and "forward_data_type"
 * extras are not read here.
 */
package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Picks a chat to forward to: shows what is forwarded ("type", "forward_data_type", "forward_data"). */
public class StartGroupChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        // A missing extra gives null, which shows as empty text.
        view.setText(getIntent().getStringExtra("forward_data"));
        setContentView(view);
    }
}
