/*
 * Retry handler for a list fragment's empty view. A tap reloads data unless a load is already
 * showing or no network is available.
 */
package com.support.libs.fragment;

import android.view.View;

import com.support.libs.utils.NetworkUtils;
import com.support.libs.widgets.EmptyView;

class EmptyRetryClickListener implements View.OnClickListener {
    final BaseListFragment fragment;

    EmptyRetryClickListener(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.emptyView == null || fragment.emptyView.getState() != EmptyView.State.LOADING) {
            if (NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
                // LOADING is shown before loadData, so a second quick tap finds that state and is
                // ignored.
                fragment.showEmptyState(EmptyView.State.LOADING, true);
                fragment.loadData(false, false);
            }
        }
    }
}
