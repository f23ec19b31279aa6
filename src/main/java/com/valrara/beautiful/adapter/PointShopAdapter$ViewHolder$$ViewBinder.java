/*
 * Connects a point-shop grid cell to a PointShopAdapter.ViewHolder. Each required view is found by
 * id in the cell and stored in the holder's field. The view with id tv_tag is cast into the button
 * field shopExchangeButton, while the two divider lines are stored as plain Views without a cast.
 * unbind nulls all six fields.
 */
package com.valrara.beautiful.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valrara.beautiful.R;

public class PointShopAdapter$ViewHolder$$ViewBinder<T extends PointShopAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_pic, "field 'iv_pic'");
    target.iv_pic = finder.castView(view, R.id.iv_pic, "field 'iv_pic'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.tv_price, "field 'tv_price'");
    target.tv_price = finder.castView(view, R.id.tv_price, "field 'tv_price'");
    // The id and the field name differ here. The adapter relies on this id, both as the button's
    // click case and as the key for its tag.
    view = finder.findRequiredView(source, R.id.tv_tag, "field 'shopExchangeButton'");
    target.shopExchangeButton = finder.castView(view, R.id.tv_tag, "field 'shopExchangeButton'");
    view = finder.findRequiredView(source, R.id.line_left, "field 'line_left'");
    target.line_left = view;
    view = finder.findRequiredView(source, R.id.line_top, "field 'line_top'");
    target.line_top = view;
  }

  @Override public void unbind(T target) {
    target.iv_pic = null;
    target.tv_name = null;
    target.tv_price = null;
    target.shopExchangeButton = null;
    target.line_left = null;
    target.line_top = null;
  }
}
