/*
 * Touch listener that dismisses the overlay on the first touch event of any kind. Returning false
 * leaves the event unconsumed, so the guide view's own touch handling still runs.
 */
package com.valrara.beautiful.widget.guideview;

import android.view.MotionEvent;
import android.view.View;

class GuideTouchListener implements View.OnTouchListener {

  final GuideOverlay builder;

  GuideTouchListener(GuideOverlay guideOverlay) {
    this.builder = guideOverlay;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    this.builder.dismiss();
    return false;
  }
}
