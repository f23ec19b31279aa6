/*
 * Click handler for the add placeholder image; it reports its captured position with isImg false
 * and ignores clicks while no listener is set.
 */
package com.valrara.beautiful.adapter;

import android.view.View;

class AddImageClickListener implements View.OnClickListener {
    final ImageGridAdapter adapter;
    final int position;

    AddImageClickListener(ImageGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onImageAction(position, false);
        }
    }
}
