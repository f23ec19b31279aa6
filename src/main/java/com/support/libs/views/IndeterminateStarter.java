/*
 * Sets progress to 60, starts the progress_indeterminate_animation view animation on the progress
 * view, and alongside it starts an "x" animator toward the bar's width with 1200 passed to a().
 * The IndeterminateAnimationListener attached here reads this starter's progressBar for each later
 * run.
 */
package com.support.libs.views;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.support.libs.R;

class IndeterminateStarter implements Runnable {

    final ProgressBarIndeterminate progressBar;

    IndeterminateStarter(ProgressBarIndeterminate progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        progressBar.setProgress( 60 );
        Animation animation = AnimationUtils.loadAnimation(progressBar.getContext(), R.anim.progress_indeterminate_animation);
        progressBar.progressView.startAnimation(animation);

        com.a.a.h x = com.a.a.h.a(progressBar.progressView, "x", new float[]{ progressBar.getWidth() } );
        x.a( 1200L );
        x.a( new IndeterminateAnimationListener( this ) );
        x.a();
    }

}
