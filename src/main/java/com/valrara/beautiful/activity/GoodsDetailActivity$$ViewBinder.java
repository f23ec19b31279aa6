/*
 * Connects GoodsDetailActivity's annotated fields and click handler to its layout. bind looks up
 * each required view by resource id, casts it to the field's type and stores it on the target. It
 * then attaches a debouncing click listener to apply_button that calls btnClick. unbind later
 * nulls the five view fields but leaves that listener on the button.
 */
package com.valrara.beautiful.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valrara.beautiful.R;

public class GoodsDetailActivity$$ViewBinder<T extends GoodsDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the layout lacks the id, so the layout
    // must define every id listed here.
    view = finder.findRequiredView(source, R.id.iv_image, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.iv_image, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.tv_surplus, "field 'mTvSurplus'");
    target.mTvSurplus = finder.castView(view, R.id.tv_surplus, "field 'mTvSurplus'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'mTvName'");
    target.mTvName = finder.castView(view, R.id.tv_name, "field 'mTvName'");
    view = finder.findRequiredView(source, R.id.tv_point, "field 'mTvPoints'");
    target.mTvPoints = finder.castView(view, R.id.tv_point, "field 'mTvPoints'");
    view = finder.findRequiredView(source, R.id.tv_desc, "field 'mTvDesc'");
    target.mTvDesc = finder.castView(view, R.id.tv_desc, "field 'mTvDesc'");
    view = finder.findRequiredView(source, R.id.apply_button, "method 'btnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.btnClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mImageView = null;
    target.mTvSurplus = null;
    target.mTvName = null;
    target.mTvPoints = null;
    target.mTvDesc = null;
  }
}
