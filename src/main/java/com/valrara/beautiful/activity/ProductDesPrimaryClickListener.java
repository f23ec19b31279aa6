/*
 * Forwards a click to ProductDesActivity.onInputButton as if pictureButton were pressed, passing
 * its id and null.
 */
package com.valrara.beautiful.activity;

import android.view.View;

class ProductDesPrimaryClickListener implements View.OnClickListener
{

    final ProductDesActivity activity;

    ProductDesPrimaryClickListener(ProductDesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.onInputButton(activity.pictureButton.getId(), null);
    }
}
