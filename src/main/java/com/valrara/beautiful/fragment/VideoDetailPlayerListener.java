/*
 * Player event listener for the video detail screen; onPlayerEvent is empty, so player events
 * change nothing here.
 */
package com.valrara.beautiful.fragment;

import com.valrara.beautiful.widget.JCVideoPlayer;

class VideoDetailPlayerListener implements JCVideoPlayer.PlayerListener {
    final VideoDetailFragment fragment;

    VideoDetailPlayerListener(VideoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPlayerEvent() {

    }
}
