/*
 * Finishes the image activity on any click, reaching it through the pager adapter's activity field
 * instead of holding the activity itself.
 */
package com.valrara.beautiful.activity;

import android.view.View;

class ImageBackClickListener implements View.OnClickListener {
    final ImageActivity.ImagePagerAdapter action;

    ImageBackClickListener(ImageActivity.ImagePagerAdapter pagerAdapter){
        action = pagerAdapter;
    }

    public void onClick(View v) {
        action.activity.finish();
    }
}
