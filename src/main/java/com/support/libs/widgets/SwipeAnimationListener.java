package com.support.libs.widgets;

import android.view.View;
import android.view.animation.Animation;

/**
 * Finishes a refresh or a reset once the circle animation has ended.
 */
class SwipeAnimationListener implements Animation.AnimationListener {

    final SwipeRefreshLayout layout;

    SwipeAnimationListener(SwipeRefreshLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A refresh is shown at full alpha, and the refresh listener is notified only when
        // notifyOnRefresh is set.
        if (layout.refreshing) {
            // Make sure the progress view is fully visible
            layout.progress.setAlpha(255);
            layout.progress.start();
            if (layout.notifyOnRefresh && layout.refreshListener != null) {
                layout.refreshListener.onRefresh();
            }
        } else {
            layout.progress.stop();
            layout.circleView.setVisibility(View.GONE);
            layout.setColorViewAlpha(255);
            // Return the circle to its start position
            if (layout.scale) {
                layout.setAnimationProgress(0 /* animation progress */);
            } else {
                // The delta is the distance from the current offset back to the original one.
                layout.animateOffsetToStartPosition(layout.originalOffsetTop - layout.currentOffsetTop, true);
            }
        }
        // Keeps the cached offset in step with where the circle view actually ended up.
        layout.currentOffsetTop = layout.circleView.getTop();
    }

}
