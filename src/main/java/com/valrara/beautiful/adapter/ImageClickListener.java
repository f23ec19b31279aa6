/*
 * Click handler for a real image cell; it reports its captured position with isImg true, and does
 * nothing when no listener is set.
 */
package com.valrara.beautiful.adapter;

import android.view.View;

class ImageClickListener implements View.OnClickListener {
    final ImageGridAdapter adapter;
    final int position;

    ImageClickListener(ImageGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onImageAction(position, true);
        }
    }
}
