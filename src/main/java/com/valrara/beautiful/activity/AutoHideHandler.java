/*
 * Runs the delayed scroll checks started by ArticleToolbarAutoHider. It shows the bottom bar once
 * the view's scroll position is the same at two checks in a row; otherwise it rechecks every 2500
 * ms.
 */
package com.valrara.beautiful.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 文章底栏自动隐藏 Handler
 *
 */
class AutoHideHandler extends Handler {
	final ArticleToolbarAutoHider owner;

	AutoHideHandler(ArticleToolbarAutoHider o) {
		owner = o;
	}

	@Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        final View v = (View) msg.obj;
        if (msg.what == owner.hideMessage) {
            // Example: released at scroll 300 with lastScrollY 0, the check records 300 and
            // retries after 2500 ms. If the view is still at 300, the bar shows.
            if (owner.lastScrollY == v.getScrollY()) {
                // When the view is at the top on the first check, one extra 2500 ms wait runs
                // before the bar can show.
                if (!((owner.lastScrollY == 0) && owner.initialCheck)) {
                    owner.showBars(v);
                } else {
                    owner.initialCheck = false;
                    owner.handler.sendMessageDelayed(owner.handler.obtainMessage(owner.hideMessage, v), 2500);
                }
            } else {
                owner.handler.sendMessageDelayed(owner.handler.obtainMessage(owner.hideMessage, v), 2500);
                owner.lastScrollY = v.getScrollY();
            }
        }
    }
}
