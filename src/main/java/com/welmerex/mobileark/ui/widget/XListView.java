/*
 * Adds a FrameLayout head as a non-selectable header whose height follows the finger while the
 * list is at its top, and tracks each gesture from its press in onInterceptTouchEvent. On release,
 * a head taller than threshold enters the refreshing state and is held open at threshold height
 * until onRefreshComplete; otherwise it collapses. Load-more is judged separately, from the total
 * upward travel since the press. Every event still goes on to ListView, so scrolling works as
 * usual.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView whose head, pulled down while the list is at its top further than the head's
 * height (the threshold), calls onRefresh; pulled up at its end further than that, onLoadMore.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final FrameLayout head;
    private final int threshold;
    private int headHeight;
    private float downY, lastY;
    private boolean pullRefresh = true, pullLoad, refreshing;
    private IXListViewListener listener;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in pixels: at density 2.0 this is 120.
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        head = new FrameLayout(context);
        // The spinner is threshold pixels square and anchored to the head's bottom, so it shows
        // from below as the head grows.
        head.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                threshold, threshold, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setHeadHeight(0);
        addHeaderView(head, null, false);
    }

    private void setHeadHeight(int height) {
        // Clamped at 0 so an upward drag cannot produce a negative height.
        headHeight = Math.max(0, height);
        // kept a header view type: a head of type 0 would be recycled as a row
        head.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, headHeight, ITEM_VIEW_TYPE_HEADER_OR_FOOTER));
        // ListView measures a height of 0 as wrap content: at rest the head holds nothing to wrap
        head.getChildAt(0).setVisibility(headHeight > 0 ? VISIBLE : GONE);
    }

    /** A press starts here even when a row takes it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = lastY = ev.getRawY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The head follows the finger only at the top, and only if it is already open or
                // the finger moves down. A move from raw y 300 to 340 adds 40 px, and moving up
                // shrinks the head. setSelection(0) keeps the head in view.
                if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (headHeight > 0 || y > lastY)) {
                    setHeadHeight(headHeight + (int) (y - lastY));
                    setSelection(0);
                }
                // Updated on every move, so each step adds only its own delta.
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // With threshold 120, a head 150 px tall starts a refresh and one 100 px tall
                // collapses; while refreshing, the head stays at the threshold height.
                if (!refreshing && pullRefresh && headHeight > threshold) {
                    refreshing = true;
                    setHeadHeight(threshold);
                    if (listener != null) listener.onRefresh();
                } else if (!refreshing) {
                    hideHead();
                }
                // downY - y is the finger's total upward travel since the press. It must exceed
                // the threshold while the last row is shown, and getCount includes the head.
                if (pullLoad && downY - y > threshold && getLastVisiblePosition() == getCount() - 1 && listener != null) {
                    listener.onLoadMore();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never starts a refresh.
                if (!refreshing) hideHead();
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void hideHead() {
        setHeadHeight(0);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
    }

    public void onRefreshComplete() {
        // Ends the state that blocks pulls and holds the head open.
        refreshing = false;
        hideHead();
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }
}
