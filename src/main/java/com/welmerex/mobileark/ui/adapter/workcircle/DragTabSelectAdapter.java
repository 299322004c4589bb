/*
 * Lays out one RecyclerView over two lists: a bar row, the selected tabs, a title row and the
 * recommendations. getItemViewType maps each adapter position to one of these by comparing it with
 * selectList.size(). Both lists are the caller's ArrayLists held by reference, and clicks and
 * drags edit them in place: a tapped recommendation is moved to the end of selectList, and
 * onItemMove reorders selectList. The editing flag and selectPosition are read only while binding,
 * so a change appears once the affected rows are rebound.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fegroup.yuandong.R;
import com.welmerex.mobileark.ui.widget.DragRecyclerView;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;

import java.util.ArrayList;

/**
 * The circle tab picker. Row 0 is the bar (edit / done), rows 1..n the selected tabs (list index
 * = row - 1), then the recommend title, then the recommendations. In edit mode the followed
 * circles (list index 2 on) show a delete mark. A tapped recommendation joins the selected tabs.
 */
public class DragTabSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragRecyclerView.OnItemMoveListener {

    public interface OnListClickListener {
        void onlistDeleteClick(View itemView, int currentPos);

        void onOtherAddClick(View itemView);

        void onItemClick(View itemView, int currentPos);
    }

    public interface OnBarClickListener {
        void onEditClick(View v);

        void onDoneClick(View v);
    }

    /**
     * View types; onCreateViewHolder uses the title layout for BAR and TITLE and the tab layout
     * for TAB and RECOMMEND.
     */
    private static final int BAR = 0, TAB = 1, TITLE = 2, RECOMMEND = 3;

    private final ArrayList<WorkGroupinfo> selectList;
    private final ArrayList<WorkGroupinfo> recommendList;
    /**
     * An index into selectList, not an adapter row: the highlighted tab sits at row selectPosition
     * + 1.
     */
    private int selectPosition;
    /**
     * Whether delete marks show; only the bar's edit button flips it.
     */
    private boolean editing;
    private OnListClickListener listListener;
    private OnBarClickListener barListener;

    public DragTabSelectAdapter(Context context, ArrayList<WorkGroupinfo> selectList, ArrayList<WorkGroupinfo> recommendList) {
        this.selectList = selectList;
        this.recommendList = recommendList;
    }

    public ArrayList<WorkGroupinfo> getDataList() {
        return selectList;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public void changeListItem(int index, WorkGroupinfo item) {
        selectList.set(index, item);
        // List index to row: the bar takes row 0, so list index 2 is redrawn at row 3.
        notifyItemChanged(index + 1);
    }

    public void setOnListClickListener(OnListClickListener listener) {
        listListener = listener;
    }

    public void setOnBarClickListener(OnBarClickListener listener) {
        barListener = listener;
    }

    @Override
    public int getItemCount() {
        // Two fixed rows, the bar and the recommend title, are added to both lists; 4 tabs and 3
        // recommendations give 9 rows.
        return selectList.size() + recommendList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 selected tabs, row 0 is BAR, rows 1 to 4 are TAB, row 5 is TITLE and rows 6 and
        // up are RECOMMEND.
        return position == 0 ? BAR : position <= selectList.size() ? TAB : position == selectList.size() + 1 ? TITLE : RECOMMEND;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == BAR || viewType == TITLE ? R.layout.mobark_item_tab_title : R.layout.mobark_item_tab;
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
        final View itemView = holder.itemView;
        if (viewType == BAR) {
            itemView.findViewById(R.id.tab_title_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag flips before the callback, so onEditClick runs when editing has
                    // just turned on and onDoneClick when it has just turned off.
                    // notifyDataSetChanged then rebinds the bar label and every tab's delete mark.
                    editing = !editing;
                    if (editing) {
                        barListener.onEditClick(v);
                    } else {
                        barListener.onDoneClick(v);
                    }
                    notifyDataSetChanged();
                }
            });
        } else if (viewType == TAB) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the index follows the row's
                    // current place after moves and inserts; subtracting 1 drops the bar row.
                    listListener.onItemClick(itemView, holder.getAdapterPosition() - 1);
                }
            });
            itemView.findViewById(R.id.tab_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listListener.onlistDeleteClick(itemView, holder.getAdapterPosition() - 1);
                }
            });
        } else if (viewType == RECOMMEND) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row to recommendList index: with 4 tabs, row 6 minus 4 minus 2 gives index
                    // 0. The argument is evaluated before add grows selectList, so the size used
                    // is the one from before the tap, and the removed item is appended as the last
                    // tab.
                    selectList.add(recommendList.remove(holder.getAdapterPosition() - selectList.size() - 2));
                    // Every row after the old last tab shifts by one, so the whole list is redrawn
                    // before the listener is told.
                    notifyDataSetChanged();
                    listListener.onOtherAddClick(itemView);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        switch (getItemViewType(position)) {
            case BAR:
                ((TextView) itemView.findViewById(R.id.tab_title_text)).setText(R.string.work_circle_tab_mine);
                ((TextView) itemView.findViewById(R.id.tab_title_edit)).setText(editing ? R.string.work_circle_tab_done : R.string.work_circle_tab_edit);
                break;
            case TITLE:
                ((TextView) itemView.findViewById(R.id.tab_title_text)).setText(R.string.work_circle_tab_recommend);
                // The title row shares the bar's layout but never shows the edit button.
                itemView.findViewById(R.id.tab_title_edit).setVisibility(View.GONE);
                break;
            case TAB:
                TextView name = (TextView) itemView.findViewById(R.id.tab_name);
                name.setText(selectList.get(position - 1).name);
                // Highlights the tab whose list index equals selectPosition.
                name.setSelected(position - 1 == selectPosition);
                // position > 2 means list index 2 or more, so the first two tabs never show a
                // delete mark, even while editing.
                itemView.findViewById(R.id.tab_delete).setVisibility(editing && position > 2 ? View.VISIBLE : View.GONE);
                break;
            default:
                ((TextView) itemView.findViewById(R.id.tab_name)).setText(recommendList.get(position - selectList.size() - 2).name);
                itemView.findViewById(R.id.tab_delete).setVisibility(View.GONE);
        }
    }

    /** A dragged tab moves in the list; the selection stays on the tab it was on. */
    @Override
    public void onItemMove(int from, int to) {
        // Drag positions are adapter rows; subtracting 1 turns them into selectList indexes.
        int fromIndex = from - 1, toIndex = to - 1;
        // Removing and then inserting at toIndex works in both directions, because toIndex is the
        // final index the item should have.
        selectList.add(toIndex, selectList.remove(fromIndex));
        if (selectPosition == fromIndex) {
            selectPosition = toIndex;
        } else if (fromIndex < selectPosition && selectPosition <= toIndex) {
            // The tab moved down past the selection; e.g. from 0 to 3 with selectPosition 2, the
            // selected tab is now at 1.
            selectPosition--;
        } else if (toIndex <= selectPosition && selectPosition < fromIndex) {
            // The tab moved up past the selection; e.g. from 3 to 0 with selectPosition 1, the
            // selected tab is now at 2.
            selectPosition++;
        }
        // Reported with the adapter rows, not the list indexes.
        notifyItemMoved(from, to);
    }
}
