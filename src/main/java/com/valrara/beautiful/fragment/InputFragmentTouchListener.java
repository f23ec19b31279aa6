/*
 * On touch-down in the text box, it sets panelState to 3, makes the editor focusable, focuses it
 * and hides the panel. It returns false so the edit text still handles the touch itself.
 */
package com.valrara.beautiful.fragment;

import android.view.MotionEvent;
import android.view.View;

class InputFragmentTouchListener implements View.OnTouchListener {
    final InputFragment fragment;

    InputFragmentTouchListener(InputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fragment.panelState = 3;
            fragment.textEdit.setFocusable(true);
            fragment.textEdit.requestFocus();
            fragment.hidePanel();
        }
        return false;
    }
}
