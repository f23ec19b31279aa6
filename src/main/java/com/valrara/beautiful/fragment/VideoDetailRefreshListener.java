/*
 * Click handler that calls likeVideo on the video detail fragment, whichever view was clicked.
 */
package com.valrara.beautiful.fragment;

import android.view.View;

class VideoDetailRefreshListener implements View.OnClickListener {
    final VideoDetailFragment fragment;

    VideoDetailRefreshListener(VideoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.likeVideo();
    }
}
