/*
 * Passes the questions list fragment's home action on to MainActivity, collapsing its header
 * through the pager adapter that created this callback.
 */
package com.valrara.beautiful.activity;

import com.valrara.beautiful.fragment.QuestionsListFragment;

class QuestionsRefreshCallback implements QuestionsListFragment.HomeActionListener {
    final MainPagerAdapter adapter;

    QuestionsRefreshCallback(MainPagerAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onHomeAction() {
        adapter.activity.collapseHeader();
    }
}
