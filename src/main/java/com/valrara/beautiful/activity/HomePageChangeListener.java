/*
 * Keeps HomeMoreListActivity.initialPage equal to the index of the page the ViewPager selects;
 * scroll callbacks do nothing.
 */
package com.valrara.beautiful.activity;

import android.support.v4.view.ViewPager;

class HomePageChangeListener implements ViewPager.OnPageChangeListener {
    final HomeMoreListActivity activity;
    HomePageChangeListener(HomeMoreListActivity activity){
        this.activity = activity;
    }
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // HomeMorePagerAdapter.setPrimaryItem writes the same field, so either path can set it
        // last.
        activity.initialPage = arg0;
    }
}
