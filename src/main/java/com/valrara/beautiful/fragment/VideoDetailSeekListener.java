/*
 * Page-select callback for the video share dialog; the selected page is ignored and no state
 * changes.
 */
package com.valrara.beautiful.fragment;

import com.valrara.beautiful.widget.ShareDialog;

class VideoDetailSeekListener implements ShareDialog.PageSelectListener {
    final VideoDetailFragment fragment;

    VideoDetailSeekListener(VideoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int page) {

    }
}
