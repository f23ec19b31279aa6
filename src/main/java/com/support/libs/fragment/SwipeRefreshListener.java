/*
 * Maps the SwipeRefreshLayout pull gesture directly to the fragment's refresh method.
 */
package com.support.libs.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final BaseRecyclerListFragment fragment;

    SwipeRefreshListener(BaseRecyclerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refresh();
    }
}
