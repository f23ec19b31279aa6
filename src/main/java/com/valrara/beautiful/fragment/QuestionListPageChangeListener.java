/*
 * Keeps QuestionListBaseFragment's currentTab in step with the pager. Each selection stores the
 * new index before calling updateRadioState, and scroll events are ignored.
 */
package com.valrara.beautiful.fragment;

import android.support.v4.view.ViewPager;

class QuestionListPageChangeListener implements ViewPager.OnPageChangeListener {
    final QuestionListBaseFragment fragment;

    QuestionListPageChangeListener(QuestionListBaseFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        fragment.currentTab = arg0;
        fragment.updateRadioState();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
}
