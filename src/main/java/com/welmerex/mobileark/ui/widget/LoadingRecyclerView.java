/*
 * Ties itself to a MySwipeRefreshLayout and a RefreshInterface: a pull calls Refresh, and a
 * downward scroll that shows the last adapter row calls LoadMore. Both checks read the shared
 * loadingState. This class never sets it to requestState itself, so the caller does that through
 * setLoadingState when a request starts. setRequestSuccess or setRequestFail then moves the state
 * on and stops the spinner. initRefreshAndLoadMore and setRefreshInterface must run before the
 * first gesture or result, because the fields they set are used without checks.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A paged list: pulling its MySwipeRefreshLayout down asks for the first page again, scrolling
 * to its last row asks for the next page, one request at a time.
 */
public class LoadingRecyclerView extends RecyclerView {

    public interface RefreshInterface {
        void Refresh();

        void LoadMore();
    }

    private RefreshInterface refreshInterface;
    private MySwipeRefreshLayout refreshLayout;
    private MySwipeRefreshLayout.LoadingState loadingState = MySwipeRefreshLayout.LoadingState.normalState;

    public LoadingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshInterface(RefreshInterface refreshInterface) {
        this.refreshInterface = refreshInterface;
    }

    public void initRefreshAndLoadMore(MySwipeRefreshLayout layout) {
        refreshLayout = layout;
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull made while a page is on its way is cancelled at once, so a refresh and a
                // load never overlap.
                if (loadingState == MySwipeRefreshLayout.LoadingState.requestState) {
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshInterface.Refresh();
                }
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires only when scrolling toward the end. Both requestState and noMoreState
                // block it, and the layout manager must be a LinearLayoutManager.
                if (dy > 0 && loadingState == MySwipeRefreshLayout.LoadingState.normalState
                        && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() == getAdapter().getItemCount() - 1) {
                    refreshInterface.LoadMore();
                }
            }
        });
    }

    /** Holds image loading back while the list flings. */
    public void pauseScrollImageLoading() {
        // Each call adds one more listener. Loading is paused only while the list is SETTLING, so
        // it stays on while a finger drags or the list is idle.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_SETTLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
            }
        });
    }

    public void setLoadingState(MySwipeRefreshLayout.LoadingState state) {
        loadingState = state;
    }

    /** A page shorter than pageLimit was the last one. */
    public void setRequestSuccess(int receivedCount, int pageLimit) {
        // With pageLimit 20, receiving 12 rows gives noMoreState, and receiving 20 gives
        // normalState, which keeps load-more open.
        loadingState = receivedCount < pageLimit ? MySwipeRefreshLayout.LoadingState.noMoreState : MySwipeRefreshLayout.LoadingState.normalState;
        refreshLayout.setRefreshing(false);
    }

    public void setRequestFail(int pageLimit) {
        // Returns to normalState, so the next scroll to the end tries again.
        loadingState = MySwipeRefreshLayout.LoadingState.normalState;
        refreshLayout.setRefreshing(false);
    }
}
