/*
 * Click handler that delegates to the fragment's share method, whichever view was clicked.
 */
package com.valrara.beautiful.fragment;

import android.view.View;

class VideoDetailShareListener implements View.OnClickListener {
    final VideoDetailFragment fragment;

    VideoDetailShareListener(VideoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.share();
    }
}
