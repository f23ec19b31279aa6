/*
 * Click handler for the add placeholder layout; it reports its captured position as a blank-cell
 * tap (isImg false) whenever a listener is set.
 */
package com.valrara.beautiful.adapter;

import android.view.View;

class AddItemClickListener implements View.OnClickListener {
    final ImageGridAdapter adapter;
    final int position;

    AddItemClickListener(ImageGridAdapter adapter, int position) {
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
