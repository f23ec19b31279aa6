/*
 * Sets progress to 60, moves the progress view past the bar's right edge, then starts the first
 * "x" animator toward minus half the view width with 1200 passed to a(). The
 * DeterminateAnimationListener attached here reads this object's progressBar to build every later
 * run.
 */
package com.support.libs.views;

import com.a.c.a_2;

class DeterminateIndeterminateStarter implements Runnable {

    final ProgressBarIndeterminateDeterminate progressBar;

    DeterminateIndeterminateStarter(ProgressBarIndeterminateDeterminate progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        progressBar.setProgress(60);
        a_2.a(progressBar.progressView, progressBar.getWidth() + progressBar.progressView.getWidth() / 2);

        progressBar.progressAnimator = com.a.a.h.a(progressBar.progressView, "x", new float[]{ -progressBar.progressView.getWidth() / 2 });
        progressBar.progressAnimator.a(1200L);
        progressBar.progressAnimator.a(new DeterminateAnimationListener(this));
        progressBar.progressAnimator.a();
    }
}
