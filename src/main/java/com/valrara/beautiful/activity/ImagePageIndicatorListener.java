/*
 * Updates ImageActivity's page indicator text each time the ViewPager selects a page.
 */
package com.valrara.beautiful.activity;

import android.support.v4.view.ViewPager;

import com.valrara.beautiful.R;

class ImagePageIndicatorListener implements ViewPager.OnPageChangeListener {
    final ImageActivity activity;

    ImagePageIndicatorListener(ImageActivity activity){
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
        // Positions are zero-based and the label is one-based: selecting index 2 in a five-page
        // adapter formats viewpager_indicator with 3 and 5.
        CharSequence text = activity.getString(R.string.viewpager_indicator, arg0 + 1, activity.pager.getAdapter().getCount());
        activity.indicator.setText(text);
    }
}
