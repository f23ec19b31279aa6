/*
 * Forwards every touch on the view to the fragment's listener through onTouched, if one is set. It
 * returns false so the view still handles the event.
 */
package com.support.libs.fragment;

import android.view.MotionEvent;
import android.view.View;

class EmoTouchListener implements View.OnTouchListener {
    final EmoFragment fragment;

    EmoTouchListener(EmoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (fragment.listener != null) fragment.listener.onTouched();
        return false;
    }
}
