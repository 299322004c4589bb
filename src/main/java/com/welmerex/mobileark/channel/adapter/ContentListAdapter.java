/*
 * Renders a channel's conversation. Each row is one CMSChannelInfo group whose mContentInfos were
 * published together. getView takes the time and send state from the group's first content. It
 * then rebuilds the row's body with one view per content: pictures come through the shared
 * BitmapCache, and own entries are aligned right. A long press forwards the row position to
 * ContentListActivity.showTitlePopup.
 */
package com.welmerex.mobileark.channel.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fegroup.yuandong.R;
import com.welmerex.mediaselector.util.BitmapCache;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.channel.ui.ContentListActivity;

import java.util.ArrayList;

/**
 * One row per group of contents published together: the time, then each content (own ones on
 * the right, pictures shown); an own group that failed to send says so. A long press opens the
 * screen's popup for the row.
 */
public class ContentListAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<CMSChannelInfo> data;
    private final BitmapCache cache;
    /**
     * channelName is prefixed to other authors' text, so setChannelName should come before rows
     * bind.
     */
    private String channelName;

    /**
     * isHistory, channelHead and isAttended are accepted but not stored.
     */
    public ContentListAdapter(Context context, ArrayList<CMSChannelInfo> data, boolean isHistory,
                              String channelHead, BitmapCache cache, boolean isAttended) {
        this.context = context;
        this.data = data;
        this.cache = cache;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setData(ArrayList<CMSChannelInfo> data) {
        this.data = data;
        // The list is swapped and the rows redraw at once.
        notifyDataSetChanged();
    }

    public void addData(ArrayList<CMSChannelInfo> more) {
        // The extra groups are appended to the current list without a redraw. Callers call
        // notifyDataSetChanged afterwards.
        data.addAll(more);
    }

    /** These screens never enter the operate mode, so leaving it changes nothing. */
    public void setOperateFlag(boolean operate) {
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CMSChannelInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.channel_content_item, parent, false);
        }
        // Every group needs at least one content. The first one supplies the row's time and its
        // failed-send state.
        ContentInfo first = getItem(position).mContentInfos.get(0);
        ((TextView) view.findViewById(R.id.content_time)).setText(first.mPublishTime);
        LinearLayout body = (LinearLayout) view.findViewById(R.id.content_body);
        // Recycled rows still hold the previous group's children, so the body is cleared before
        // refilling.
        body.removeAllViews();
        for (ContentInfo info : getItem(position).mContentInfos) {
            // An author of "self" marks the user's own entries. They align right and show no name
            // prefix.
            boolean own = "self".equals(info.mAuthor);
            View item;
            // For type "6", mSummary is a local picture path decoded through BitmapCache. An
            // unreadable file gives a null bitmap and an empty ImageView.
            if ("6".equals(info.type)) {
                item = new ImageView(context);
                ((ImageView) item).setImageBitmap(cache.get(info.mSummary));
            } else {
                item = new TextView(context);
                ((TextView) item).setText(own ? info.mSummary : channelName + ": " + info.mSummary);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = own ? Gravity.RIGHT : Gravity.LEFT;
            body.addView(item, params);
        }
        // The failure notice shows only when the group is the user's own and its first content has
        // mSendSuccess false.
        view.findViewById(R.id.content_failed).setVisibility(
                "self".equals(first.mAuthor) && !first.mSendSuccess ? View.VISIBLE : View.GONE);
        // The listener is set again on every bind, so a recycled view reports its current
        // position. The context must be a ContentListActivity for the cast to succeed.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((ContentListActivity) context).showTitlePopup(v, position);
                // Returning true consumes the press, so no click follows the long press.
                return true;
            }
        });
        return view;
    }
}
