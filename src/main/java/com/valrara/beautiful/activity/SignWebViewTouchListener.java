/*
 * Touch listener for SignWebViewActivity that returns false for every event, so the view still
 * handles each touch itself.
 */
package com.valrara.beautiful.activity;

import android.view.MotionEvent;
import android.view.View;

class SignWebViewTouchListener implements View.OnTouchListener {
    final SignWebViewActivity activity;

    SignWebViewTouchListener(SignWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
