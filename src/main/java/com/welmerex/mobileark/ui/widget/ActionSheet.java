/*
 * Wraps a Dialog with no title bar, pinned to the bottom of the window. The constructor sets the
 * layout and wires the cancel button, and addItems appends one Button per title to the items
 * container. Each item records its place in that container when it is added, so positions keep
 * counting across several addItems calls.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fegroup.yuandong.R;

/**
 * A menu sliding up from the bottom: an optional title, the items and a cancel button. Clicking
 * an item dismisses the menu and reports the item's 0-based position.
 */
public class ActionSheet {

    public interface MenuItemClickListener {
        void onItemClick(int itemPosition);
    }

    private final Dialog dialog;
    private final LinearLayout items;
    /**
     * Read when an item is clicked, not when it is added, so it may be set after the items; while
     * it is null, a click only dismisses the menu.
     */
    private MenuItemClickListener listener;

    public ActionSheet(Context context) {
        dialog = new Dialog(context);
        // Requested before setContentView, because Android needs window features set before the
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.mobark_action_sheet);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        items = (LinearLayout) dialog.findViewById(R.id.action_sheet_items);
        dialog.findViewById(R.id.action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMenu();
            }
        });
    }

    public void setTitle(String title) {
        TextView titleView = (TextView) dialog.findViewById(R.id.action_sheet_title);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setCancelButtonTitle(String title) {
        ((Button) dialog.findViewById(R.id.action_sheet_cancel)).setText(title);
    }

    public void addItems(String[] titles) {
        // -1 matches no index, so no item is marked as a warning.
        addItems(-1, titles);
    }

    /** Adds the items; the one at warningIndex (the delete item) is shown as a warning. */
    public void addItems(int warningIndex, String[] titles) {
        for (int i = 0; i < titles.length; i++) {
            // The child count is used instead of i so that a second call continues the numbering:
            // adding 2 titles and then 3 gives positions 0 to 4.
            final int position = items.getChildCount();
            Button item = new Button(dialog.getContext());
            item.setText(titles[i]);
            if (i == warningIndex) {
                item.setTextColor(dialog.getContext().getResources().getColor(R.color.mobark_action_sheet_warning));
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, so the menu is already closed when the listener runs.
                    dismissMenu();
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            items.addView(item);
        }
    }

    public void setItemClickListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    public void setCancelableOnTouchMenuOutside(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void showMenu() {
        dialog.show();
    }

    public void dismissMenu() {
        // The check makes dismissing a menu that is already closed, e.g. after a second cancel
        // tap, do nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
