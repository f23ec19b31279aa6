/*
 * Copies the bar's current height into the progress view's layout params and reapplies them; the
 * cast needs the view to carry RelativeLayout.LayoutParams, otherwise it throws
 * ClassCastException.
 */
package com.support.libs.views;

import android.widget.RelativeLayout;

class DeterminateHeightUpdater implements Runnable {

    final ProgressBarDeterminate progressBar;

    DeterminateHeightUpdater(ProgressBarDeterminate progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)progressBar.progressView.getLayoutParams();
        layoutParams.height = progressBar.getHeight();
        progressBar.progressView.setLayoutParams( layoutParams );
    }
}
