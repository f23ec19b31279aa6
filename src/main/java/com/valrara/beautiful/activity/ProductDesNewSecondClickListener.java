/*
 * Click handler that ignores the tapped view and calls ProductDesNewActivity.handlePickerAction
 * with the camera button's id and null.
 */
package com.valrara.beautiful.activity;

import android.view.View;

class ProductDesNewSecondClickListener implements View.OnClickListener {
    final ProductDesNewActivity activity;

    ProductDesNewSecondClickListener(ProductDesNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        activity.handlePickerAction(activity.cameraButton.getId(), null);
    }
}
