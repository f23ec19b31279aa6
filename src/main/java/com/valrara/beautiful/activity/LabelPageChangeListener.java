/*
 * Keeps LabelAndLikeActivity's radio-button tab row in step with the ViewPager: the selected index
 * is stored, its button is checked, and only that button shows selectedDrawable below its text.
 */
package com.valrara.beautiful.activity;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

class LabelPageChangeListener implements ViewPager.OnPageChangeListener {

    final LabelAndLikeActivity activity;

    LabelPageChangeListener(LabelAndLikeActivity activity) {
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

        activity.selectedIndex = arg0;
        // radioButtons needs an entry for every page index, or this lookup throws.
        activity.radioButtons[activity.selectedIndex].setChecked(true);
        int i = 0;
        for (RadioButton btn : activity.radioButtons) {
            // Every button is cleared first, so the drawable on the previously selected tab goes
            // away.
            btn.setCompoundDrawables(null, null, null, null);
            if (i == activity.selectedIndex) {
                btn.setCompoundDrawables(null, null, null, activity.selectedDrawable);
            }
            i++;
        }
    }
}
