/*
 * Passes the case list fragment's visibility signal on to MainActivity, collapsing its header
 * through the activity field of the pager adapter that created this callback.
 */
package com.valrara.beautiful.activity;

import com.valrara.beautiful.fragment.CaseListFragment;

class CaseRefreshCallback implements CaseListFragment.OnVisibleListener {
    final MainPagerAdapter adapter;

    CaseRefreshCallback(MainPagerAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onVisible() {
        adapter.activity.collapseHeader();
    }
}
