/*
 * Click listener that dismisses the GuideOverlay it was built with. GuideOverlay attaches it to
 * the confirm button of every text tip.
 */
package com.valrara.beautiful.widget.guideview;

import android.view.View;

class GuideDismissListener implements View.OnClickListener {

  final GuideOverlay builder;

  GuideDismissListener(GuideOverlay guideOverlay) {
    this.builder = guideOverlay;
  }

  @Override
  public void onClick(View view) {
    this.builder.dismiss();
  }
}
