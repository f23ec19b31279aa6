/*
 * Touch listener for the web view that never consumes events: returning false leaves every touch
 * to the view's own handling.
 */
package com.valrara.beautiful.activity;

import android.view.MotionEvent;
import android.view.View;

class WebViewTouchListener2 implements View.OnTouchListener {
	final WebViewActivity activity;

	WebViewTouchListener2(WebViewActivity a) {
		activity = a;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
