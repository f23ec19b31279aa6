/*
 * Builds a full-screen guide layer over an activity. Highlights and image or text tips are
 * collected first. Tips go straight into the GuideView as children, while highlights wait until
 * show(), which passes them to the GuideView, attaches it to the window's decor view and calls
 * onShow. dismiss() recycles the view's bitmap, detaches it and calls onDismiss.
 * setCancelOnTouchOutside and setListener must be called before show() to take effect there.
 */
package com.valrara.beautiful.widget.guideview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.support.libs.utils.CommonUtils;
import com.support.libs.utils.StatusBarUtils;
import com.valrara.beautiful.R;

import java.util.ArrayList;
import java.util.List;

public class GuideOverlay {

  private Activity activity;
  private FrameLayout decorView;
  private List<Highlight> highlights;
  private boolean cancelOnTouchOutside = true;
  private GuideView guideView;
  private GuideOverlayCallback listener;

  public static interface GuideOverlayCallback {
    void onShow();

    void onDismiss();
  }

  public GuideOverlay(Activity activity) {
    init(activity);
  }

  private GuideOverlay init(Activity activity) {
    this.activity = activity;
    // The decor view is cast to FrameLayout because show() adds the guide view with FrameLayout
    // params.
    this.decorView = ((FrameLayout) this.activity.getWindow().getDecorView());
    this.guideView = new GuideView(this.activity);
    this.highlights = new ArrayList<Highlight>();
    return this;
  }

  /**
   * Only the view and shape are stored; the view's position and size are read later, during show()
   * and drawing.
   */
  public GuideOverlay addHighlight(View view, int type) {
    Highlight highlight = new Highlight(view, type);
    this.highlights.add(highlight);
    return this;
  }

  /**
   * 添加图片
   */
  public GuideOverlay addImage(int imageResId, int left, int top) {
    ImageView imageView = new ImageView(this.activity);
    imageView.setImageResource(imageResId);
    this.guideView.addView(imageView, createLayoutParams(left, top));
    return this;
  }

  /**
   * 添加说明文字
   */
  public GuideOverlay addText(String text, int top) {
    // Text tips always pass left 0 to createLayoutParams, so only their vertical offset varies.
    LinearLayout linearLayout = createTipLayout(text);
    this.guideView.addView(linearLayout, createLayoutParams(0, top));
    return this;
  }

  private TextView createTextView(String text) {
    TextView textView = new TextView(this.activity);
    textView.setText(text);
    textView.setTextColor(-1);
    textView.setTextSize(15.0F);
    textView.setLineSpacing(
        CommonUtils.dpToPx(5.0F, this.activity.getResources()), 1.0F);
    textView.setGravity(17);
    return textView;
  }

  private TextView createButton(String text) {
    TextView textView = new TextView(this.activity);
    textView.setTextColor(-1);
    textView.setTextSize(15.0F);
    textView.setPadding(
        CommonUtils.dpToPx(15.0F, this.activity.getResources()),
        CommonUtils.dpToPx(5.0F, this.activity.getResources()),
        CommonUtils.dpToPx(15.0F, this.activity.getResources()),
        CommonUtils.dpToPx(5.0F, this.activity.getResources()));
    textView.setBackgroundResource(R.drawable.solid_white_bg);
    textView.setText(text);
    textView.setOnClickListener(new GuideDismissListener(this));
    return textView;
  }

  private LinearLayout createTipLayout(String text) {
    LinearLayout linearLayout = new LinearLayout(this.activity);
    // The layout is vertical, so the button sits below the text.
    linearLayout.setOrientation(1);
    linearLayout.setGravity(1);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        -2, -2);
    linearLayout.addView(createTextView(text), layoutParams);
    layoutParams.topMargin = CommonUtils.dpToPx(10.0F,
        this.activity.getResources());
    // The button label is fixed; tapping it dismisses the whole overlay through
    // GuideDismissListener.
    linearLayout.addView(createButton("我知道啦"), layoutParams);
    return linearLayout;
  }

  /**
   * The sign of each offset decides the placement. Zero adds a layout rule and sets no margin. A
   * positive value becomes a left or top margin. A negative value adds a different rule and uses
   * its magnitude as a right or bottom margin. For example, left -30 and top 200 give rightMargin
   * 30 and topMargin 200.
   */
  private RelativeLayout.LayoutParams createLayoutParams(int left, int top) {
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        -2, -2);
    if (left == 0) {
      layoutParams.addRule(14, -1);
    } else if (left < 0) {
      layoutParams.addRule(11, -1);
      layoutParams.rightMargin = (-left);
    } else {
      layoutParams.leftMargin = left;
    }
    if (top == 0) {
      layoutParams.addRule(15, -1);
    } else if (top < 0) {
      layoutParams.addRule(12, -1);
      layoutParams.bottomMargin = (-top);
    } else {
      layoutParams.topMargin = top;
    }
    return layoutParams;
  }

  public void show() {
    int statusBarHeight = StatusBarUtils.getStatusBarHeight(this.activity);
    // The guide view covers the whole decor view, so padding it by the status bar height pushes
    // the tip children below the status bar.
    this.guideView.setPadding(0, statusBarHeight, 0, 0);
    // setDate runs before anything is attached, so if a highlighted view has no size yet its
    // exception leaves the window unchanged and onShow is not called.
    this.guideView.setDate(this.highlights);
    this.decorView.addView(this.guideView, new FrameLayout.LayoutParams(
        -1, -1));
    if (this.listener != null)
      this.listener.onShow();
    if (this.cancelOnTouchOutside) {
      // The listener is added only here, so changing cancelOnTouchOutside after show() has no
      // effect.
      this.guideView.setOnTouchListener(new GuideTouchListener(this));
    }
  }

  public void dismiss() {
    // With no parent the view was never shown or is already removed, so a second dismiss call does
    // nothing and onDismiss fires once per show.
    if ((this.guideView != null) && (this.guideView.getParent() != null)) {
      this.guideView.recycle();
      ((ViewGroup) this.guideView.getParent()).removeView(this.guideView);
      if (this.listener != null)
        this.listener.onDismiss();
    }
  }

  public GuideOverlay setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
    this.cancelOnTouchOutside = cancelOnTouchOutside;
    return this;
  }

  public void setListener(GuideOverlayCallback listener) {
    this.listener = listener;
  }
}
