/*
 * Deferred step posted by GuideBuilder. It turns the builder's tip pages into overlay content and
 * then shows the overlay.
 */
package com.valrara.beautiful.widget.guideview;

import android.text.TextUtils;

class GuideShowRunnable implements Runnable {

  final GuideBuilder manager;

  GuideShowRunnable(GuideBuilder guideBuilder) {
    this.manager = guideBuilder;
  }

  @Override
  public void run() {

    // Only guide ids 0 and 1 show anything; id 0 also enables touch-outside cancelling before
    // falling through, and any other id returns without effect.
    switch (manager.guideId) {
      case 0:
        manager.builder.setCancelOnTouchOutside(true);
        // 继续执行 case 1
      case 1:
        for (GuidePage tip : manager.tips) {
          // Null or empty text marks an image tip, and only image tips use the left margin.
          if (TextUtils.isEmpty(tip.getText())) {
            manager.builder.addImage(tip.getImageResId(), tip.getLeftMargin(), tip.getTopMargin());
          } else {
            manager.builder.addText(tip.getText(), tip.getTopMargin());
          }
        }
        manager.builder.show();
        break;
      default:
        break;
    }
  }
}
