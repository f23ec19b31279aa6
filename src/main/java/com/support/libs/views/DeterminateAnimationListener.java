/*
 * Chains repeated sweeps of the progress view: each time callback b fires, it places the view past
 * the bar's right edge, builds a new "x" animator toward minus half the view width, passes it
 * duration/count and itself, and starts it. The chain stops once the bar's runAnimation flag is
 * false; the other callbacks do nothing.
 */
package com.support.libs.views;

import com.a.c.a_2;

class DeterminateAnimationListener implements com.a.a.a.a_2 {

    final DeterminateIndeterminateStarter parent;
    int count;
    int step;
    int duration;

    DeterminateAnimationListener( DeterminateIndeterminateStarter parent ) {
        this.parent = parent;
        this.count = 1;
        this.step = 1;
        this.duration = 1200;
    }

    @Override
    public void b(com.a.a.a animation) {
        // No new animator is built here, so clearing runAnimation ends the chain after the current
        // run.
        if (!parent.progressBar.runAnimation) {
            return;
        }

        a_2.a( parent.progressBar.progressView, parent.progressBar.getWidth() + parent.progressBar.progressView.getWidth() / 2);
        count += step;

        parent.progressBar.progressAnimator = com.a.a.h.a(parent.progressBar.progressView, "x", new float[]{ -parent.progressBar.progressView.getWidth() / 2 });
        parent.progressBar.progressAnimator.a( duration / count );
        parent.progressBar.progressAnimator.a( DeterminateAnimationListener.this );
        parent.progressBar.progressAnimator.a();

        // Step flips at the bounds, so count runs 2, 3, 2, 1, 2... from its start of 1, giving
        // 600, 400, 600 and 1200 as duration/count.
        if ( count == 3 || count == 1 )
            step *= -1;
    }

    @Override
    public void a(com.a.a.a animation) {

    }

    @Override
    public void d(com.a.a.a animation) {

    }

    @Override
    public void c(com.a.a.a animation) {

    }
}
