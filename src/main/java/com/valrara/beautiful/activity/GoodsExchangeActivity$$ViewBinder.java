/*
 * Connects GoodsExchangeActivity's four text inputs and its submit button to the layout. bind
 * finds each required view by id and assigns it to the matching field. btn_next both fills mBtn
 * and gets a debouncing listener that calls btnPress, and unbind nulls all five fields.
 */
package com.valrara.beautiful.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valrara.beautiful.R;

public class GoodsExchangeActivity$$ViewBinder<T extends GoodsExchangeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_name, "field 'mEtName'");
    target.mEtName = finder.castView(view, R.id.et_name, "field 'mEtName'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'mEtPhone'");
    target.mEtPhone = finder.castView(view, R.id.et_phone, "field 'mEtPhone'");
    view = finder.findRequiredView(source, R.id.et_city, "field 'mEtCity'");
    target.mEtCity = finder.castView(view, R.id.et_city, "field 'mEtCity'");
    view = finder.findRequiredView(source, R.id.et_address, "field 'mEtAddress'");
    target.mEtAddress = finder.castView(view, R.id.et_address, "field 'mEtAddress'");
    // One lookup serves both the field and the click binding, so the description names both for
    // the error message if the id is absent.
    view = finder.findRequiredView(source, R.id.btn_next, "field 'mBtn' and method 'btnPress'");
    target.mBtn = finder.castView(view, R.id.btn_next, "field 'mBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.btnPress();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mEtName = null;
    target.mEtPhone = null;
    target.mEtCity = null;
    target.mEtAddress = null;
    target.mBtn = null;
  }
}
