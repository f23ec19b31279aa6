/*
 * Handles clicks on toggle views. Clicking the view that owns the panel closes it. Clicking any
 * other view opens the panel for that view, first scheduling a container resize if the keyboard
 * was active (id 1).
 */
package com.support.libs.utils;

import android.view.View;

class KeyboardClickListener implements View.OnClickListener {
    final KeyboardInputDetector owner;

    KeyboardClickListener(KeyboardInputDetector owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.activeViewId == v.getId()) {
            owner.hidePanel();
        } else {
            if (owner.activeViewId == 1) {
                owner.hidePanelDelayed();
            }
            owner.showPanelFor(v);
        }

    }
}
