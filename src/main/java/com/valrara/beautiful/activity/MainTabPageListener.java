/*
 * Syncs MainActivity's radio buttons with its ViewPager when a page is selected: it checks the
 * matching button and moves the bottom drawable marker onto it.
 */
package com.valrara.beautiful.activity;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

class MainTabPageListener implements ViewPager.OnPageChangeListener
{

    final MainActivity activity;

    MainTabPageListener(MainActivity activity)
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
        activity.currentIndex = position;
        activity.radioButtons[activity.currentIndex].setChecked(true);
        int i = 0;
        // Every button is cleared first, then only the one at currentIndex gets
        // radioBottomDrawable; the counter i tracks the array position, e.g. page 1 marks only the
        // second button.
        for (RadioButton button : activity.radioButtons) {
            button.setCompoundDrawables(null, null, null, null);
            if (i == activity.currentIndex) {
                button.setCompoundDrawables(null, null, null, activity.radioBottomDrawable);
            }
            i++;
        }
    }
}
