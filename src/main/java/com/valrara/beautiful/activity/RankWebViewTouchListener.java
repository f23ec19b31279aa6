/*
 * Touch listener for RankWebViewActivity that returns false for every event, so each touch still
 * reaches the view's own handling.
 */
package com.valrara.beautiful.activity;

import android.view.MotionEvent;
import android.view.View;

class RankWebViewTouchListener implements View.OnTouchListener {
    final RankWebViewActivity activity;

    RankWebViewTouchListener(RankWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
