/*
 * Click handler that ignores the tapped view and calls ProductDesNewActivity.handlePickerAction
 * with the picture button's id and null.
 */
package com.valrara.beautiful.activity;

import android.view.View;

class ProductDesNewFirstClickListener implements View.OnClickListener {
    final ProductDesNewActivity activity;

    ProductDesNewFirstClickListener(ProductDesNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        activity.handlePickerAction(activity.picButton.getId(), null);
    }
}
