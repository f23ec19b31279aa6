/*
 * When a finger lifts off the edit text, schedules the container resize for the keyboard and marks
 * the keyboard active. Returning false leaves normal touch handling intact.
 */
package com.support.libs.utils;

import android.view.MotionEvent;
import android.view.View;

class KeyboardTouchListener implements View.OnTouchListener {
    final KeyboardInputDetector owner;

    KeyboardTouchListener(KeyboardInputDetector owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            owner.hidePanelDelayed();
            owner.activeViewId = 1;
        }
        return false;
    }
}
