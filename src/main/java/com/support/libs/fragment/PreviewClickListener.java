/*
 * Click handler that the image selector attaches to its preview button.
 */
package com.support.libs.fragment;

import android.view.View;

class PreviewClickListener implements View.OnClickListener {
    final MultiImageSelectorFragment fragment;

    PreviewClickListener(MultiImageSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
    }
}
