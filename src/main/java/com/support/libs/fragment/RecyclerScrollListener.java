/*
 * Drives paging for a RecyclerView fragment from scroll events. onScrolled records the scroll
 * direction in loadingFlag and the last visible position in retryCount. It also toggles the
 * back-to-top view when autoRefresh is set and forwards the event to the fragment. When scrolling
 * stops, onScrollStateChanged calls onPrepareLoad at the top or loadMore at the end. If the end is
 * reached and loading more is not allowed, it shows a toast instead.
 */
package com.support.libs.fragment;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.support.libs.utils.ToastUtils;

class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    final BaseRecyclerListFragment fragment;

    RecyclerScrollListener(BaseRecyclerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView v, int scrollState) {
        super.onScrollStateChanged(v, scrollState);
        // retryCount is overwritten with the last completely visible position, which the
        // end-of-list checks below compare with the item count.
        fragment.retryCount = fragment.layoutManager.findLastCompletelyVisibleItemPosition();
        int first = fragment.layoutManager.findFirstVisibleItemPosition();
        // 1: dragging
        if (scrollState == 1){
            fragment.loadingFlag = false;
        }
        // 0: idle
        if (!v.canScrollVertically(-1) && first == 0 && scrollState == 0 && !fragment.loadingFlag) {
            //就代表到顶了
            fragment.onPrepareLoad();
            Log.d("baseactivity", "canScrollVertically");
        }
        // Loads more only when idle, allowed, with more data, retryCount + 1 equal to the
        // adapter's item count, and no request in flight.
        if (scrollState == 0
                && fragment.canLoadMore
                && fragment.hasMoreData()
                && ((fragment.retryCount + 1) == fragment.recyclerView.getAdapter().getItemCount())) {
            // For example, with 20 items and position 19 fully visible, 19 + 1 equals 20. The
            // requesting check keeps a second request from starting while one is running.
            if (!fragment.requesting) fragment.loadMore();
        } else if(v.computeVerticalScrollOffset() > 0 && !v.canScrollVertically(1)
                && scrollState == 0 && (fragment.retryCount + 1) == fragment.recyclerView.getAdapter().getItemCount()
                && !fragment.canLoadMore){
            // A non-zero scroll offset is required, so a list short enough to fit without
            // scrolling shows no toast.
            ToastUtils.showText(fragment.hostActivity, "没有更多了");
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A dy of 0 or more, meaning a downward scroll or no movement, sets the flag; an upward
        // scroll clears it.
        fragment.loadingFlag = dy >= 0;
        if (fragment.autoRefresh) {
            int firstCompletedV = fragment.layoutManager.findFirstCompletelyVisibleItemPosition();
            // When autoRefresh is set, topView becomes visible once the first completely visible position exceeds 2.
            fragment.topView.setVisibility((firstCompletedV > 2) ? View.VISIBLE : View.INVISIBLE);
        }
        // Here retryCount takes the last partly visible position. The next state change replaces
        // it with the last completely visible one.
        fragment.retryCount  = fragment.layoutManager.findLastVisibleItemPosition();
        fragment.onScrolled(recyclerView, dx, dy);
    }
}
