/*
 * Pairs a target view with a shape code and reports the view's on-screen rectangle and a radius.
 * Both are read from the view at call time, and with a null view both are empty or zero.
 */
package com.valrara.beautiful.widget.guideview;

import android.graphics.RectF;
import android.view.View;

public class Highlight {

  private int shape;
  private View targetView;

  public Highlight(View targetView, int shape) {
    this.targetView = targetView;
    this.shape = shape;
  }

  public int getRadius() {
    // 取长宽中的小值
    return targetView != null ? Math.min(targetView.getWidth(),
        targetView.getHeight()) / 2 : 0;
  }

  /**
   * A new RectF is built on each call, so callers may offset it without affecting later calls.
   */
  public RectF getBounds() {
    RectF rectF = new RectF();
    if (targetView != null) {
      int[] loc = new int[2];
      targetView.getLocationOnScreen(loc);
      rectF.left = loc[0];
      rectF.top = loc[1];
      rectF.right = (loc[0] + targetView.getWidth());
      rectF.bottom = (loc[1] + targetView.getHeight());
    }
    return rectF;
  }

  public int getShape() {
    return this.shape;
  }
}
