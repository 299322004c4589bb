/*
 * Adds one head row at adapter position 0 to the article list; every overridden call first checks
 * whether the position or view type belongs to the head, and otherwise hands off to the parent
 * adapter. The head shows the name from the person passed to setPersonInfo and the cover image
 * from setUserBgImg. Both are read when the head binds, so they should be set before that happens.
 * Taps on the cover and on the head photo go to the OnPersonalHeadClickListener.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fegroup.yuandong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;

/** A person's articles under a head row: the person's cover image, head and name. */
public class CircleListWithHeadAdapter extends CircleListAdapter {

    public interface OnPersonalHeadClickListener {
        void onPersonalBgClick(View v);

        void onPersonalHeadClick(View v);
    }

    /**
     * View type of the head row; every other position reports 0, so the parent's
     * onCreateViewHolder only ever receives type 0.
     */
    private static final int HEAD = 1;
    /**
     * Cover images are cached in memory and on disk, so a later rebind of the head can reuse the
     * image already loaded.
     */
    private static final DisplayImageOptions COVER = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    private WorkGroupPersoninfo personInfo;
    private String userBgImg;
    private OnPersonalHeadClickListener headListener;

    public CircleListWithHeadAdapter(Context context) {
        super(context);
    }

    public void setPersonInfo(WorkGroupPersoninfo personInfo) {
        this.personInfo = personInfo;
    }

    public void setUserBgImg(String url) {
        userBgImg = url;
    }

    public void setOnPersonalHeadClickListener(OnPersonalHeadClickListener listener) {
        headListener = listener;
    }

    @Override
    public int getHeadViewCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < getHeadViewCount() ? HEAD : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != HEAD) {
            return super.onCreateViewHolder(parent, viewType);
        }
        // Listeners are attached once here, not on bind, so recycled head holders keep them;
        // headListener is read only at click time, so it may be set after the view exists.
        View head = LayoutInflater.from(context).inflate(R.layout.mobark_item_person_circle_head, parent, false);
        head.findViewById(R.id.circle_head_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headListener.onPersonalBgClick(v);
            }
        });
        head.findViewById(R.id.circle_head_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headListener.onPersonalHeadClick(v);
            }
        });
        // An empty anonymous holder is enough, because the head's views are looked up by id on
        // each bind.
        return new RecyclerView.ViewHolder(head) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions at or past the head count go to the parent as they are; position 3 is passed
        // on as 3, not 2.
        if (position >= getHeadViewCount()) {
            super.onBindViewHolder(holder, position);
            return;
        }
        ((TextView) holder.itemView.findViewById(R.id.circle_head_name)).setText(personInfo.name);
        // Like the name, the cover URL is reread from its field on each bind, so calling a setter
        // and then rebinding position 0 updates the head.
        ImageLoader.getInstance().displayImage(userBgImg, (ImageView) holder.itemView.findViewById(R.id.circle_head_cover), COVER);
    }
}
