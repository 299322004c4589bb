/*
 * Flattens a list of day groups into one RecyclerView sequence, where each group takes a header
 * position followed by one position per picture. locate maps a flat position back to a group index
 * and a child index. getItemViewType, onBindViewHolder and the tap handler all go through locate,
 * so they agree on the layout. Views are built in code: a TextView for headers and a fixed-height
 * ImageView for pictures. Taps report group and child indices, not the flat position.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.im.iminfo.GroupImageInfo;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.util.DisplayUtil;
import com.welmerex.util.IMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A chat's pictures by day: for each group a header row with its date, then its pictures.
 */
public class IMGroupImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the group index and the index within that group's pictures. Header rows never call
     * it.
     */
    public interface onItemClickListener {
        void onItemClickListner(View v, int groupPosition, int childPosition);
    }

    private static final int HEADER = 0;
    private static final int IMAGE = 1;

    private final Context context;
    private List<GroupImageInfo> list = new ArrayList<GroupImageInfo>();
    private onItemClickListener listener;

    public IMGroupImageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list without notifying the RecyclerView, so a refresh must follow.
     */
    public void setData(List<GroupImageInfo> list) {
        this.list = list;
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    /** {group, child} at an adapter position; child is -1 on the group's header. */
    private int[] locate(int position) {
        // position must be below getItemCount(); past the end, list.get(group) runs off the list
        // and throws.
        int group = 0;
        // Each group spans 1 + size positions. With groups of 2 and 3 pictures, the positions run
        // H0,0,1,H1,0,1,2. Position 5 exceeds group 0's size 2, so 3 is subtracted, leaving 2,
        // which fits group 1 and returns {1, 1}.
        while (position > list.get(group).groupImgs.size()) {
            position -= list.get(group++).groupImgs.size() + 1;
        }
        // Subtracting one turns the header's local 0 into -1 and the first picture into child 0.
        return new int[]{group, position - 1};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (GroupImageInfo group : list) {
            // One header per group plus its pictures, so a group with no pictures still takes one
            // row.
            count += 1 + group.groupImgs.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // This walks the groups on every call, so the cost grows with the number of groups before
        // the position.
        return locate(position)[1] < 0 ? HEADER : IMAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == HEADER) {
            view = new TextView(context);
        } else {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Picture rows are full width and a fixed 80 dp tall, with the image cropped to fill.
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dip2px(context, 80)));
            view = image;
        }
        // ViewHolder is abstract, so an empty anonymous subclass is used. Binding casts itemView
        // directly.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int[] at = locate(position);
        // Header rows show the group's groupTime and get no click listener.
        if (at[1] < 0) {
            ((TextView) holder.itemView).setText(list.get(at[0]).groupTime);
            return;
        }
        YuntxBaseMsg msg = list.get(at[0]).groupImgs.get(at[1]);
        IMUtil.setimage(new File(msg.getLocalpath()).length() > 0 ? "file://" + msg.getLocalpath()
                : IMUtil.getSmallImageUrl(msg), (ImageView) holder.itemView);
        // The listener field is read at tap time, so a listener set after binding still gets taps.
        // The indices are the ones computed at this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClickListner(v, at[0], at[1]);
                }
            }
        });
    }
}
