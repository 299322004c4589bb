/*
 * A SwipeRefreshLayout with a layout constructor only; its LoadingState enum is the paging state
 * that LoadingRecyclerView keeps and checks before each refresh or load.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/** The pull-to-refresh frame of a LoadingRecyclerView. */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    /** normal: more may come; request: a page is on its way; noMore: the last page came. */
    public enum LoadingState {normalState, requestState, noMoreState}

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
