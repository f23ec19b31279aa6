/*
 * Chains repeated sweeps of the progress view: each time callback b fires, it moves the view to
 * minus half its width, builds an "x" animator toward the bar's width, passes it duration/count
 * and itself, and starts it. Unlike the determinate listener it checks no stop flag.
 */
package com.support.libs.views;

import com.a.c.a_2;

class IndeterminateAnimationListener implements com.a.a.a.a_2 {

    final IndeterminateStarter parent;
    int count;
    int step;
    int duration;

    IndeterminateAnimationListener( IndeterminateStarter parent ) {
        this.parent = parent;
        this.count = 1;
        this.step = 1;
        this.duration = 1200;
    }

    @Override
    public void b(com.a.a.a animation) {
        a_2.a(parent.progressBar.progressView, -parent.progressBar.progressView.getWidth() / 2);
        count += step;

        // An ArrayIndexOutOfBoundsException while building or starting the next animator is
        // swallowed; count and step still advance below.
        try {
            com.a.a.h x = com.a.a.h.a(parent.progressBar.progressView, "x", new float[]{ parent.progressBar.getWidth() } );
            x.a( duration / count );
            x.a( IndeterminateAnimationListener.this );
            x.a();
        } catch ( ArrayIndexOutOfBoundsException e ) {

        }

        // Same bounce as the determinate listener: count goes 2, 3, 2, 1..., giving 600, 400, 600,
        // 1200.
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
