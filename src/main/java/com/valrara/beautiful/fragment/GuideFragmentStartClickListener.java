/*
 * Start button on the guide pages: it opens MainNewActivity using the adapter's context, then
 * finishes the guide's activity so it is no longer on the back stack.
 */
package com.valrara.beautiful.fragment;

import android.content.Intent;
import android.view.View;

import com.valrara.beautiful.activity.MainNewActivity;

class GuideFragmentStartClickListener implements View.OnClickListener {

    /**
     * The adapter, from which both the fragment and the context used below are read.
     */
    final GuideFragment.GuideAdapter guideHolder;

    GuideFragmentStartClickListener(GuideFragment.GuideAdapter guideHolder) {
        this.guideHolder = guideHolder;
    }

    @Override
    public void onClick(View view) {
        guideHolder.fragment.startActivity(new Intent(guideHolder.context, MainNewActivity.class));
        guideHolder.fragment.getActivity().finish();

    }
}
