/*
 * Forwards every click on the view it is attached to to the fragment's toggleEditMode, switching
 * it in or out of edit mode.
 */
package com.valrara.beautiful.fragment;

import android.view.View;

class MyUploadVideoClickListener implements View.OnClickListener {

    final MyUploadVideoFragment fragment;

    MyUploadVideoClickListener(MyUploadVideoFragment myUploadVideoFragment) {
        this.fragment = myUploadVideoFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.toggleEditMode();
    }
}
