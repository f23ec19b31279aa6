/*
 * Wraps a deferred call that shows a given empty-view state on a list fragment, passing false as
 * the second argument, so the call can be posted and run later.
 */
package com.support.libs.fragment;

import com.support.libs.widgets.EmptyView;

class BaseListStateRunnable implements Runnable {
    final BaseListFragment fragment;
    final EmptyView.State state;

    BaseListStateRunnable(BaseListFragment fragment, EmptyView.State state) {
        this.fragment = fragment;
        this.state = state;
    }

    @Override
    public void run() {
        fragment.showEmptyState(state, false);
    }
}
