/*
 * Retry handler for a RecyclerView fragment's empty view. When a network is available, a tap shows
 * LOADING and calls requestData(true, false).
 */
package com.support.libs.fragment;

import android.view.View;

import com.support.libs.utils.NetworkUtils;
import com.support.libs.widgets.EmptyView;

class RecyclerRetryClickListener implements View.OnClickListener {
    final BaseRecyclerListFragment fragment;

    RecyclerRetryClickListener(BaseRecyclerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while the view shows LOADING or NO_DATA. They act when emptyView is
        // null or in any other state.
        if (fragment.emptyView == null || (fragment.emptyView.getState() != EmptyView.State.LOADING && fragment.emptyView.getState() != EmptyView.State.NO_DATA)) {
            if (NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
                fragment.showEmptyState(EmptyView.State.LOADING, true);
                fragment.requestData(true, false);
            }
        }
    }
}
