/*
 * Touch listener that never consumes events: onTouch returns false, so the view goes on handling
 * the touch normally.
 */
package com.valrara.beautiful.activity;

import android.view.MotionEvent;
import android.view.View;

class PassThroughTouchListener implements View.OnTouchListener {

    final GiftWebViewActivity activity;

    PassThroughTouchListener(GiftWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false; // return false to pass through
    }
}
