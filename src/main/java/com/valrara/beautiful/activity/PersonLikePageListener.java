/*
 * Forwards ViewPager page selection to PersonLikeActivity. It records the new position as tabIndex
 * before asking the activity to refresh its radio buttons, so the refresh sees the new index.
 */
package com.valrara.beautiful.activity;

import android.support.v4.view.ViewPager;

class PersonLikePageListener implements ViewPager.OnPageChangeListener
{

    final PersonLikeActivity activity;

    PersonLikePageListener(PersonLikeActivity activity)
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
        activity.tabIndex = position;
        activity.updateRadioButtons();
    }
}
