/*
 * Reports a click as onImageAction(position, false) to the owning PublicForumImageAdapter's
 * listener, read at click time; while that listener is null the click does nothing.
 */
package com.valrara.beautiful.adapter;

import android.view.View;

class FalseClickListener implements View.OnClickListener {

    final PublicForumImageAdapter owner;
    final int position;

    FalseClickListener(PublicForumImageAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onImageAction(position, false);
        }
    }
}
