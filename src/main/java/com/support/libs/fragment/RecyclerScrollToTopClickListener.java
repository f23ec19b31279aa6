/*
 * On click, smoothly scrolls the fragment's RecyclerView back to position 0, or does nothing if
 * the view is not yet set.
 */
package com.support.libs.fragment;

import android.view.View;

class RecyclerScrollToTopClickListener implements View.OnClickListener {
    final BaseRecyclerListFragment fragment;

    RecyclerScrollToTopClickListener(BaseRecyclerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.recyclerView != null) {
            fragment.recyclerView.smoothScrollToPosition(0);
        }
    }
}
