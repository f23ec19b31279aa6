/*
 * Back button for the video detail screen. It finishes the activity, but first sets result code 4
 * when loaded is true, so the caller's onActivityResult can see it.
 */
package com.valrara.beautiful.fragment;

import android.view.View;

class VideoDetailBackListener implements View.OnClickListener {
    final VideoDetailFragment fragment;

    VideoDetailBackListener(VideoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.loaded) {
            fragment.hostActivity.setResult(4);
        }
        fragment.getActivity().finish();
    }
}
