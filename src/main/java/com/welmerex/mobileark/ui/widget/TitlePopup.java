/*
 * Builds a focusable popup holding a horizontal row of three equal-width labels. Each label's
 * position 0, 1 or 2 is both its child index and the number sent to the listener. showReSend and
 * hideReSend toggle the third label, and show drops the popup below an anchor view.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fegroup.yuandong.R;

/** A content's popup: delete (0), delete all (1) and, for a failed send, resend (2). */
public class TitlePopup extends PopupWindow {

    public interface OnItemOnClickListener {
        void onItemClick(int pos);
    }

    private final LinearLayout items;
    private OnItemOnClickListener listener;

    public TitlePopup(Context context, int width, int height) {
        // The last argument makes the popup focusable.
        super(new LinearLayout(context), width, height, true);
        items = (LinearLayout) getContentView();
        items.setBackgroundColor(0xFF333333);
        int[] texts = {R.string.channel_delete, R.string.channel_delete_all, R.string.channel_resend};
        for (int i = 0; i < texts.length; i++) {
            // pos is captured per label, so each click sends its own index.
            final int pos = i;
            TextView item = new TextView(context);
            item.setText(texts[i]);
            item.setTextColor(0xFFFFFFFF);
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is used without a check, so it must be set before the popup is
                    // clicked.
                    listener.onItemClick(pos);
                }
            });
            // Width 0 with weight 1 splits the row evenly among visible labels; a GONE resend
            // label gives its share to the other two.
            items.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void showReSend() {
        // The resend label stays visible until hideReSend is called.
        items.getChildAt(2).setVisibility(View.VISIBLE);
    }

    public void hideReSend() {
        items.getChildAt(2).setVisibility(View.GONE);
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
