/*
 * Records the pager's selected page on the EmoFragment and redraws its indicator dots for that
 * page. Scroll progress and scroll-state events are ignored.
 */
package com.support.libs.fragment;

import android.support.v4.view.ViewPager;

class EmoPageChangeListener implements ViewPager.OnPageChangeListener {
    final EmoFragment fragment;

    EmoPageChangeListener(EmoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // currentPage is stored before updateDots is called, so the field and the dots agree.
        fragment.currentPage = position;
        fragment.updateDots(fragment.currentPage);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
