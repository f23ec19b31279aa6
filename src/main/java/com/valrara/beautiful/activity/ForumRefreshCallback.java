/*
 * Turns a forum list reload signal into a header collapse on MainActivity, reaching the activity
 * through the pager adapter that created this callback.
 */
package com.valrara.beautiful.activity;

import com.valrara.beautiful.fragment.ForumListFragment;

class ForumRefreshCallback implements ForumListFragment.ForumReloadListener {
    final MainPagerAdapter adapter;

    ForumRefreshCallback(MainPagerAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onReload() {
        adapter.activity.collapseHeader();
    }
}
