/*
 * Hides the article's bottom bar while a finger is down, and on release starts the AutoHideHandler
 * polling that shows the bar again once scrolling settles. Both steps are skipped while the
 * activity's ownReport is set. lastScrollY, initialCheck and hideMessage are state shared with
 * that handler.
 */
package com.valrara.beautiful.activity;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * 文章底栏 自动隐藏类
 *
 */
class ArticleToolbarAutoHider implements View.OnTouchListener {
	final ArticleDetailActivity activity;
    int hideMessage = -9983761;
    int lastScrollY = 0;
    boolean initialCheck = true;
    Handler handler = new AutoHideHandler(this);

    ArticleToolbarAutoHider(ArticleDetailActivity a) {
        activity = a;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The 5 ms delay lets the first check run just after the release, and the touched view
            // travels as the message object.
            handler.sendMessageDelayed(handler.obtainMessage(hideMessage, v), 5);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!activity.ownReport) activity.bottomView.setVisibility(View.GONE);
        }
        // Returning false leaves the event to the view, so it still scrolls.
        return false;
    }

    final void showBars(Object view) {
        if (!activity.ownReport) activity.bottomView.setVisibility(View.VISIBLE);
    }
}
