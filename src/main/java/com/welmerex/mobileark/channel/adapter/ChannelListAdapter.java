/*
 * Backs a channel list. There is one row per CMSChannelInfo, with a title line and a detail line.
 * getView fills both through the title and detail hooks, which subclasses override to change what
 * a row shows. The getChannel helpers read fields of the row at a position for click handlers.
 */
package com.welmerex.mobileark.channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fegroup.yuandong.R;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;

import java.util.ArrayList;

/** Channel rows: the name, and below it the channel's latest content. */
public class ChannelListAdapter extends BaseAdapter {

    protected final Context context;
    /**
     * The list is protected and not final so that ChannelListIndexAdapter.setData can swap it.
     */
    protected ArrayList<CMSChannelInfo> list;

    /**
     * The boolean is accepted and ignored.
     */
    public ChannelListAdapter(Context context, ArrayList<CMSChannelInfo> list, boolean unused) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CMSChannelInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getChannelCode(int position) {
        return list.get(position).channelCode;
    }

    public String getChannelName(int position) {
        return list.get(position).channelName;
    }

    public String getChannelHead(int position) {
        return list.get(position).logoUrl;
    }

    protected CharSequence title(CMSChannelInfo info) {
        return info.channelName;
    }

    protected CharSequence detail(CMSChannelInfo info) {
        // The detail is the summary of the first entry in mContentInfos. With no contents, or a
        // null list, it is null, so the detail line shows empty.
        return info.mContentInfos == null || info.mContentInfos.isEmpty() ? null : info.mContentInfos.get(0).mSummary;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row keeps its inflated layout, and only the texts are reset.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.channel_list_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.channel_item_name)).setText(title(getItem(position)));
        ((TextView) view.findViewById(R.id.channel_item_detail)).setText(detail(getItem(position)));
        return view;
    }
}
