/*
 * Defers showEmptyState(state, false) on a RecyclerView fragment so the state change can be posted
 * and run later.
 */
package com.support.libs.fragment;

import com.support.libs.widgets.EmptyView;

class RecyclerStateRunnable implements Runnable {
    final BaseRecyclerListFragment fragment;
    final EmptyView.State state;

    RecyclerStateRunnable(BaseRecyclerListFragment fragment, EmptyView.State state) {
        this.fragment = fragment;
        this.state = state;
    }

    @Override
    public void run() {
        fragment.showEmptyState(state, false);
    }
}
