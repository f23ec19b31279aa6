/*
 * Keeps SearchFragment's radio-button tabs in step with its ViewPager: the selected page becomes
 * currentIndex, its button is checked and the checked drawable moves to it.
 */
package com.valrara.beautiful.fragment;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

class SearchPageChangeListener implements ViewPager.OnPageChangeListener {
    final SearchFragment fragment;

    SearchPageChangeListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        fragment.currentIndex = position;
        // position must be below radioButtons.length, or this index throws.
        fragment.radioButtons[fragment.currentIndex].setChecked(true);
        RadioButton[] buttons = fragment.radioButtons;
        // Every button's drawables are cleared first, then only the button whose index equals the
        // page gets checkedDrawable at its bottom; page 2 of three leaves buttons 0 and 1 bare.
        int index = 0;
        for (RadioButton radio : buttons) {
            radio.setCompoundDrawables(null, null, null, null);
            if (index == fragment.currentIndex) {
                radio.setCompoundDrawables(null, null, null, fragment.checkedDrawable);
            }
            index++;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
