/*
 * A channel list whose backing list can be replaced or read back whole. Rows render as in
 * ChannelListAdapter.
 */
package com.welmerex.mobileark.channel.adapter;

import android.content.Context;

import com.welmerex.mobileark.channel.object.CMSChannelInfo;

import java.util.ArrayList;
import java.util.List;

public class ChannelListIndexAdapter extends ChannelListAdapter {

    public ChannelListIndexAdapter(Context context, ArrayList<CMSChannelInfo> list, boolean unused) {
        super(context, list, unused);
    }

    public void setData(ArrayList<CMSChannelInfo> list) {
        // Only the reference changes. The caller calls notifyDataSetChanged for the list to
        // redraw.
        this.list = list;
    }

    public List<CMSChannelInfo> getChannelList() {
        // This is the adapter's own list, not a copy, so changes to it show up in the rows.
        return list;
    }
}
