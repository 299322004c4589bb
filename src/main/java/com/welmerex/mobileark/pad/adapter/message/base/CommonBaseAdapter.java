/*
 * Base list adapter for chat rows. mData holds rows oldest first: addData prepends each page, and
 * the BaseAdapter methods read straight from mData. Subclasses supply row lookup, progress
 * tracking and voice control. The multi-select map and the sender map are public so screens can
 * share them.
 */
package com.welmerex.mobileark.pad.adapter.message.base;

import android.widget.BaseAdapter;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A chat's rows, oldest first. Pages come newest first, each older than the rows held, so
 * addData puts a page reversed before them.
 */
public abstract class CommonBaseAdapter<T> extends BaseAdapter {

    protected final List<T> mData = new ArrayList<T>();
    /** The messages ticked while choosing several, by message id. */
    public Map<String, YuntxBaseMsg> mMoreChoseMap = new HashMap<String, YuntxBaseMsg>();
    /** The colleagues shown as senders, by IM account. */
    public Map<String, EnterDetailInfo> persondetail = new ImMessageListAdapter.Colleagues();

    /**
     * Each item goes to index 0 in turn. For example, page [c, b, a] (newest first) over held rows
     * [d, e] becomes [a, b, c, d, e]. This method does not call notifyDataSetChanged, so the list
     * redraws only when a caller does.
     */
    public void addData(List<T> page) {
        for (T item : page) {
            mData.add(0, item);
        }
    }

    public void clear() {
        mData.clear();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever addData shifts rows; BaseAdapter's
        // hasStableIds stays false.
        return position;
    }

    /** The row of a message, or -1. */
    public abstract int getPositionByMessageId(String messageId);

    /** Keeps a message's upload or download progress (0 to 100) for its row. */
    public abstract void setMdataProgress(String messageId, float progress);

    public abstract void stopVoicePlay();

    /** Voice plays on the speaker only: no proximity sensor is held. */
    public void cancleSensor() {
    }

    /** Messages here carry no time limit: nothing counts down. */
    public void startTimeCountDown() {
    }
}
