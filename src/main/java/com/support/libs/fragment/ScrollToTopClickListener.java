/*
 * On click, smoothly scrolls the fragment's list back to position 0. A null listView makes the
 * click do nothing.
 */
package com.support.libs.fragment;

import android.view.View;

class ScrollToTopClickListener implements View.OnClickListener {
    final BaseListFragment fragment;

    ScrollToTopClickListener(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.listView != null) {
            fragment.listView.smoothScrollToPosition(0);
        }
    }
}
