/*
 * Checks two chat widgets under Robolectric inside a bare host Activity. pull sends one vertical
 * finger drag to a view. The XListView test shows that refresh is called only when the drag passes
 * a 60 dp threshold and pull refresh is on. The MsgRelativeLayout test checks that the "more"
 * button reveals a panel with one child per listener, in the order the listeners were added.
 */
package com.welmerex.mobileark.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fegroup.yuandong.R;
import com.welmerex.mobileark.ui.widget.msg.MsgRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatViewsTest {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Shared log of listener calls, in the order they happened.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Down at y 20, a move to half of dy, a move to the full dy, then up, 10 ms apart. Each event
     * is recycled after dispatch, and the looper is idled so posted work runs.
     */
    private void pull(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {20, 20 + dy / 2f, 20 + dy, 20 + dy};
        for (int i = 0; i < 4; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 50, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listRefreshesOnlyWhenPulledPastTheThresholdWithPullRefreshOn() {
        XListView list = new XListView(host, null);
        list.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        host.setContentView(list);
        list.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() { calls.add("refresh"); }
            public void onLoadMore() { calls.add("more"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Converts 60 dp to pixels; at density 1 the threshold is 60 px, so the pulls below are 50
        // and 80 px.
        int threshold = (int) (60 * host.getResources().getDisplayMetrics().density);

        pull(list, threshold - 10);
        assertEquals(0, calls.size());
        pull(list, threshold + 20);
        assertEquals(Arrays.asList("refresh"), calls);

        // Ends the running refresh before pull refresh is switched off, so the last pull is judged
        // only by the disabled switch.
        list.onRefreshComplete();
        list.setPullRefreshEnable(false);
        pull(list, threshold + 20);
        assertEquals(1, calls.size());
    }

    @Test
    public void morePanelKeepsItsItemsInTheOrderAdded() {
        MsgRelativeLayout bar = new MsgRelativeLayout(host, null);
        host.setContentView(bar);
        for (int i = 0; i < 3; i++) {
            final String name = "item" + i;
            bar.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
                public void onMoreItemClick(View v) { calls.add(name); }
            });
        }
        bar.setOnShowMoreViewListener(new MsgRelativeLayout.OnShowMoreViewListener() {
            public void onShowMoreView() { calls.add("shown"); }
        });
        ViewGroup panel = bar.findViewById(R.id.msg_more_layout);
        assertEquals(View.GONE, panel.getVisibility());

        // The first click on "more" calls the show listener and makes the panel visible.
        bar.findViewById(R.id.msg_btn_more).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(3, panel.getChildCount());
        panel.getChildAt(2).performClick();
        panel.getChildAt(0).performClick();
        panel.getChildAt(1).performClick();
        // Each child calls the listener added at its index, whatever order the children are
        // clicked in.
        assertEquals(Arrays.asList("shown", "item2", "item0", "item1"), calls);
    }
}
