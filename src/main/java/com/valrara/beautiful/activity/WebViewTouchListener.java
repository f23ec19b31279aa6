/*
 * Touch listener kept by UpLoadWebViewActivity; it holds the activity but reads nothing from it.
 */
package com.valrara.beautiful.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 视频活动网页的触摸监听，不拦截触摸事件，交给WebView自己处理
 */
class WebViewTouchListener implements View.OnTouchListener {
    final UpLoadWebViewActivity activity;

    WebViewTouchListener(UpLoadWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false marks the event as not consumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
