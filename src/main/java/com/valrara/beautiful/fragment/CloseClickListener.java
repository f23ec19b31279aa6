/*
 * Click listener that finishes the activity hosting the given MyUploadVideoFragment, closing that
 * screen when the view is tapped.
 */
package com.valrara.beautiful.fragment;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final MyUploadVideoFragment fragment;

    CloseClickListener (MyUploadVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
