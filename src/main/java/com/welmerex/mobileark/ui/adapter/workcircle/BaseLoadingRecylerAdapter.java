/*
 * Holds one row-tap listener for subclasses to call. It starts null, so subclasses that call it
 * without a check need setOnItemClickListener first.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** The base of the paged lists' adapters: a row tap goes to the OnItemClickListener. */
public abstract class BaseLoadingRecylerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    protected OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
