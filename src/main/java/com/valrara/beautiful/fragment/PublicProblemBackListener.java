/*
 * Closes the host activity of the problem-posting fragment when the view it is attached to is
 * clicked.
 */
package com.valrara.beautiful.fragment;

import android.view.View;

class PublicProblemBackListener implements View.OnClickListener {

    final PublicProblemFragment fragment;

    PublicProblemBackListener(PublicProblemFragment publicProblemFragment) {
        this.fragment = publicProblemFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.hostActivity.finish();
    }
}
