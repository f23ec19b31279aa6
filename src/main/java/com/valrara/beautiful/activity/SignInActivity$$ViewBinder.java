/*
 * Connects SignInActivity to its layout. Each required view is looked up by id in the source and
 * cast into the matching field of the target. The sign-in button is also wired to target.btnPress
 * through a debouncing click listener. unbind sets the same nine fields back to null, so the
 * activity keeps no view references after it runs.
 */
package com.valrara.beautiful.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valrara.beautiful.R;

public class SignInActivity$$ViewBinder<T extends SignInActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, using the description string, if the id is missing from the layout,
    // so every id here must exist in the activity's layout.
    view = finder.findRequiredView(source, R.id.tv_days, "field 'mTvDays'");
    target.mTvDays = finder.castView(view, R.id.tv_days, "field 'mTvDays'");
    // The same looked-up view feeds both the mBtn field and the click listener, which is why the
    // description names both.
    view = finder.findRequiredView(source, R.id.btn_sign_in, "field 'mBtn' and method 'btnPress'");
    target.mBtn = finder.castView(view, R.id.btn_sign_in, "field 'mBtn'");
    // The debouncing listener suppresses rapid repeated taps, so a quick double tap gives a single
    // btnPress call and a single sign-in request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.btnPress();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_day1, "field 'mIvDay1'");
    target.mIvDay1 = finder.castView(view, R.id.iv_day1, "field 'mIvDay1'");
    view = finder.findRequiredView(source, R.id.iv_day2, "field 'mIvDay2'");
    target.mIvDay2 = finder.castView(view, R.id.iv_day2, "field 'mIvDay2'");
    view = finder.findRequiredView(source, R.id.iv_day3, "field 'mIvDay3'");
    target.mIvDay3 = finder.castView(view, R.id.iv_day3, "field 'mIvDay3'");
    view = finder.findRequiredView(source, R.id.iv_day4, "field 'mIvDay4'");
    target.mIvDay4 = finder.castView(view, R.id.iv_day4, "field 'mIvDay4'");
    view = finder.findRequiredView(source, R.id.iv_day5, "field 'mIvDay5'");
    target.mIvDay5 = finder.castView(view, R.id.iv_day5, "field 'mIvDay5'");
    view = finder.findRequiredView(source, R.id.iv_day6, "field 'mIvDay6'");
    target.mIvDay6 = finder.castView(view, R.id.iv_day6, "field 'mIvDay6'");
    view = finder.findRequiredView(source, R.id.iv_day7, "field 'mIvDay7'");
    target.mIvDay7 = finder.castView(view, R.id.iv_day7, "field 'mIvDay7'");
  }

  /**
   * Only the fields are cleared here. The click listener stays on the button view itself.
   */
  @Override public void unbind(T target) {
    target.mTvDays = null;
    target.mBtn = null;
    target.mIvDay1 = null;
    target.mIvDay2 = null;
    target.mIvDay3 = null;
    target.mIvDay4 = null;
    target.mIvDay5 = null;
    target.mIvDay6 = null;
    target.mIvDay7 = null;
  }
}
