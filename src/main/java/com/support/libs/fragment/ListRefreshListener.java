/*
 * Connects the XListView's pull-to-refresh and load-more gestures to the fragment's refresh and
 * loadMore methods.
 */
package com.support.libs.fragment;

import com.support.libs.widgets.XListView;

class ListRefreshListener implements XListView.RefreshListener {
    final BaseListFragment fragment;

    ListRefreshListener(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refresh();
    }

    @Override
    public void onLoadMore() {
        fragment.loadMore();
    }
}
