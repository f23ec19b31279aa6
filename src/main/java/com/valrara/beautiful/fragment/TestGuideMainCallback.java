/*
 * Links the main guide overlay back to TestFragment: dismissing the overlay calls runOnImage on
 * the runnable's fragment, and showing it does nothing.
 */
package com.valrara.beautiful.fragment;

import com.valrara.beautiful.widget.guideview.GuideOverlay;

class TestGuideMainCallback implements GuideOverlay.GuideOverlayCallback {
    final TestGuideMainRunnable runnable;

    TestGuideMainCallback(TestGuideMainRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onDismiss() {
        this.runnable.fragment.runOnImage();
    }

    @Override
    public void onShow() {
    }
}
