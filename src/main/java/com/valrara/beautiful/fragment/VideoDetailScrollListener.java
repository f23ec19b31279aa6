/*
 * Shows the fragment's tagLayout once the first visible row of the list is 1 or later, and hides
 * it while row 0 is visible. Only linear layout managers are handled.
 */
package com.valrara.beautiful.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class VideoDetailScrollListener extends RecyclerView.OnScrollListener {
    final VideoDetailFragment fragment;

    VideoDetailScrollListener(VideoDetailFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            int first = linearManager.findFirstVisibleItemPosition();
            // findFirstVisibleItemPosition counts a partly visible row 0, and the -1 it gives for
            // an empty list falls to the hide branch.
            if (first >= 1) {
                // The visibility check skips a redundant set on repeated scroll events, whereas
                // the hide branch sets GONE every time.
                if (fragment.tagLayout.getVisibility() == View.GONE) {
                    fragment.tagLayout.setVisibility(View.VISIBLE);
                }
            } else {
                fragment.tagLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only defers to the base class.
        super.onScrollStateChanged(recyclerView, newState);
    }
}
