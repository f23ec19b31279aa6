/*
 * Forwards a click to ProductDesActivity.onInputButton as if cameraButton were pressed, passing
 * its id and null.
 */
package com.valrara.beautiful.activity;

import android.view.View;

class ProductDesSecondaryClickListener implements View.OnClickListener
{

    final ProductDesActivity activity;

    ProductDesSecondaryClickListener(ProductDesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.onInputButton(activity.cameraButton.getId(), null);
    }
}
