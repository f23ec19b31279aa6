/*
 * Passes the video list fragment's home load event on to MainActivity, which collapses its header,
 * reached through the adapter's activity field.
 */
package com.valrara.beautiful.activity;

import com.valrara.beautiful.fragment.VideoListFragment;

class VideoRefreshCallback implements VideoListFragment.HomeLoadListener {
    final MainPagerAdapter adapter;

    VideoRefreshCallback(MainPagerAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onHomeLoad() {
        adapter.activity.collapseHeader();
    }
}
