package com.support.libs.fragment;

import android.support.v4.view.ViewPager;

class EmoPageChangeListener implements ViewPager.e {
    final EmoFragment fragment;

    EmoPageChangeListener(EmoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void b(int position) {
        // The page is stored first so the dots and currentPage agree.
        fragment.currentPage = position;
        EmoFragment.updateDots(fragment, fragment.currentPage);
    }

    @Override
    public void a(int state) {

    }
}
