/*
 * Schedules a one-off guide over an activity. The constructor creates a GuideOverlay and keeps the
 * tip pages. Highlights are forwarded straight to that overlay. showDelayed stores a preference
 * flag, then posts a GuideShowRunnable that fills the overlay from the tips and shows it.
 */
package com.valrara.beautiful.widget.guideview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuideBuilder {

  List<GuidePage> tips = new ArrayList<GuidePage>();
  GuideOverlay builder;
  int guideId;
  private Activity activity;
  private SharedPreferences prefs;

  public GuideBuilder(Activity activity, int guideId,
                      List<GuidePage> tips) {
    this.builder = new GuideOverlay(activity);
    this.prefs = activity.getSharedPreferences("newbie_guide", 0);
    this.activity = activity;
    this.guideId = guideId;
    this.tips = tips;
  }

  public GuideBuilder addHighlight(View view, int shape) {
    this.builder.addHighlight(view, shape);
    return this;
  }

  public void show() {
    showDelayed(0);
  }

  public void showDelayed(int delayMillis) {
    SharedPreferences.Editor editor = this.prefs.edit();
    // The key is the prefix followed by guideId, so guideId 3 is stored as newbie_guide3; the
    // value is written before the runnable is posted.
    editor.putBoolean("newbie_guide" + this.guideId, false);
    editor.apply();
    // A Handler built without a Looper binds to the calling thread's looper, so call this from a
    // thread that has one, normally the UI thread.
    new Handler().postDelayed(new GuideShowRunnable(this), delayMillis);
  }

  public void showWithListener(int delayMillis,
                               GuideOverlay.GuideOverlayCallback callback) {
    this.builder.setListener(callback);
    showDelayed(delayMillis);
  }
}
