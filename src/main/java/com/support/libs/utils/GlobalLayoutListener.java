/*
 * Reacts to each global layout pass of the content view by measuring the keyboard height and, on a
 * change, showing or hiding the owner's panel.
 */
package com.support.libs.utils;

import android.view.ViewTreeObserver;

class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final KeyboardInputDetector owner;

    GlobalLayoutListener(KeyboardInputDetector owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        int height = owner.measureSoftInputHeight();
        if (owner.lastHeight != height) {
            // Heights up to 200 px count as a closed keyboard.
            if (height > 200) {
                owner.showPanel(height);
            } else {
                if (owner.activeViewId == 0 || owner.activeViewId == 1) {
                    owner.hidePanel();
                }
            }
            owner.lastHeight = height;
        }
    }
}
