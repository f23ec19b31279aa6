/*
 * Keeps MainNewActivity's page indices and indicator buttons in step with its ViewPager; only page
 * selection is handled.
 */
package com.valrara.beautiful.activity;

import android.support.v4.view.ViewPager;

class MainNewPageListener implements ViewPager.OnPageChangeListener
{

    final MainNewActivity activity;

    MainNewPageListener(MainNewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position)
    {
        // The old index is saved before currentIndex is overwritten, so selecting the page that is
        // already current (e.g. 2 to 2) skips the pager move and the button check below.
        activity.previousIndex = activity.currentIndex;
        activity.currentIndex = position;
        if (activity.previousIndex != activity.currentIndex)
        {
            activity.viewPager.setCurrentItem(activity.currentIndex, false);
            activity.indicatorButtons[activity.currentIndex].setChecked(true);
        }
    }
}
