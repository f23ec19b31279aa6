/*
 * Ignores scrolling and, on each page selection, stores the index in the activity's selectedIndex
 * before asking the activity to refresh its radio buttons, so the order of these two steps
 * matters.
 */
package com.valrara.beautiful.activity;

import android.support.v4.view.ViewPager;

/**
 * 滑动翻页时同步“我点赞的内容”顶部的两个单选按钮
 */
class PageChangeListener implements ViewPager.OnPageChangeListener
{

    final PersonalLikeActivity activity;

    PageChangeListener(PersonalLikeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position)
    {
        activity.selectedIndex = position;
        activity.updateRadioButtons();
    }
}
