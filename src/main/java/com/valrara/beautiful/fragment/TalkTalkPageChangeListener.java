/*
 * Records the page selected in TalkTalkFragment's ViewPager in selectedIndex, then calls
 * updateTabs so that it sees the new index. Scroll callbacks are ignored.
 */
package com.valrara.beautiful.fragment;

import android.support.v4.view.ViewPager;

class TalkTalkPageChangeListener implements ViewPager.OnPageChangeListener {
    final TalkTalkFragment fragment;

    TalkTalkPageChangeListener(TalkTalkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        fragment.selectedIndex = position;
        fragment.updateTabs();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
