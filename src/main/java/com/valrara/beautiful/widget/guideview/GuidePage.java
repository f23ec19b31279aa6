/*
 * Holds one guide tip: an image resource with left and top offsets, or a text with a top offset.
 * GuideShowRunnable uses the text when it is non-empty, and the image otherwise. The stored
 * context is not read in this class.
 */
package com.valrara.beautiful.widget.guideview;

import android.content.Context;

public class GuidePage {

  private Context context;
  private int imageResId;
  private String text;
  private int topMargin;
  private int leftMargin;

  public GuidePage(Context context, int imageResId, String text,
                   int leftMargin, int topMargin) {
    this.context = context;
    this.imageResId = imageResId;
    this.text = text;
    this.leftMargin = leftMargin;
    this.topMargin = topMargin;
  }

  public int getTopMargin() {
    return this.topMargin;
  }

  public int getImageResId() {
    return this.imageResId;
  }

  public String getText() {
    return this.text;
  }

  public int getLeftMargin() {
    return this.leftMargin;
  }
}
