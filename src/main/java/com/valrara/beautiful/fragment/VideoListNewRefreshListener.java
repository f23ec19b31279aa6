/*
 * Click handler that opens the video list's upload dialog through showUploadDialog, whichever view
 * was clicked.
 */
package com.valrara.beautiful.fragment;

import android.view.View;

class VideoListNewRefreshListener implements View.OnClickListener {
    final VideoListNewFragment fragment;

    VideoListNewRefreshListener(VideoListNewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showUploadDialog();
    }
}
