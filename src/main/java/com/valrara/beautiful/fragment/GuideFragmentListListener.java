/*
 * Page listener for the guide pager. Any scroll redraws the adapter. A page selection first moves
 * currentPosition into lastPosition, then stores the new position, then calls updateDots, so both
 * the old and the new page are known at that point.
 */
package com.valrara.beautiful.fragment;

import android.view.View;

import com.support.libs.widgets.HorizontalListView;

class GuideFragmentListListener implements HorizontalListView.OnPageChangeListener {
    final GuideFragment fragment;

    GuideFragmentListListener(GuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(View view, int position) {
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageSelected(View view, int position) {
        fragment.lastPosition = fragment.currentPosition;
        fragment.currentPosition = position;
        fragment.updateDots();
    }
}
