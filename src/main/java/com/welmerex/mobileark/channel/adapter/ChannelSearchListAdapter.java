/*
 * Shows channel search results. Each title has the first occurrence of the user's input colored.
 * The detail line is the channel's description instead of its latest content. The adapter starts
 * with an empty list, which callers fill through setData.
 */
package com.welmerex.mobileark.channel.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.welmerex.mobileark.channel.object.CMSChannelInfo;

import java.util.ArrayList;

/** Search results: the name with the searched text marked, and the description. */
public class ChannelSearchListAdapter extends ChannelListIndexAdapter {

    private String userInput;

    public ChannelSearchListAdapter(Context context) {
        super(context, new ArrayList<CMSChannelInfo>(), false);
    }

    public void setUserInput(String userInput) {
        // The new input takes effect on the next getView, when rows are rebound.
        this.userInput = userInput;
    }

    @Override
    protected CharSequence title(CMSChannelInfo info) {
        SpannableString name = new SpannableString(info.channelName);
        // indexOf is case-sensitive and finds only the first match. For example, the name "Sales
        // news" with input "news" gives at = 6, and characters 6 to 9 are colored. A null input or
        // no match leaves the name plain.
        int at = userInput == null ? -1 : info.channelName.indexOf(userInput);
        if (at >= 0) {
            // The span excludes both ends, so text inserted at its edges is not colored.
            name.setSpan(new ForegroundColorSpan(0xFF1E5AA8), at, at + userInput.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return name;
    }

    @Override
    protected CharSequence detail(CMSChannelInfo info) {
        return info.description;
    }
}
