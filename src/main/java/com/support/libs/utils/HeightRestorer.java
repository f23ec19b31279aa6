/*
 * Restores the owner's container to full height, screen height minus status bar height (e.g. 1920
 * − 60 = 1860), and requests a layout only when the height differs.
 */
package com.support.libs.utils;

import android.view.ViewGroup;

import com.support.libs.storage.AppPaths;

class HeightRestorer implements Runnable {
    final KeyboardInputDetector owner;

    HeightRestorer(KeyboardInputDetector owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ViewGroup.LayoutParams params = owner.container.getLayoutParams();
        int baseHeight = AppPaths.screenHeight - owner.statusBarHeight;
        if (params.height != baseHeight) {
            params.height = baseHeight;
            owner.container.requestLayout();
        }
    }
}
