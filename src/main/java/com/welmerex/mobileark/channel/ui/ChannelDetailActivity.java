/*
 * Shows a channel's name in a single TextView, taken from the serialized CMSChannelInfo extra.
 */
package com.welmerex.mobileark.channel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.welmerex.mobileark.channel.object.CMSChannelInfo;

/** Shows the channel it is given ("channelinfo"). */
public class ChannelDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        // A missing "channelinfo" extra ends in NullPointerException, and an extra of another type
        // fails the cast.
        name.setText(((CMSChannelInfo) getIntent().getSerializableExtra("channelinfo")).getChannelName());
        setContentView(name);
    }
}
