/*
 * Keeps at most one MediaPlayer. play tears down any current player before creating, preparing and
 * starting a new one; stop releases the player and clears the field, and it is also called on
 * completion and on failure.
 */
package com.valrara.beautiful.common.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * 语音消息播放：封装MediaPlayer，播放一条语音地址，同一时间只放一条
 */
public class VoicePlayer {
    /**
     * Holds the application context, so the player does not keep the screen that created it alive.
     */
    private final Context context;
    private MediaPlayer mediaPlayer;

    public VoicePlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 播放语音（本地文件或网络地址），播放完毕自动释放
     */
    public void play(String url) {
        stop();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, Uri.parse(url));
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            // prepare is synchronous, so for a network address play blocks the calling thread
            // until the stream is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // Any failure releases the half-built player, so isPlaying reports false afterwards.
            e.printStackTrace();
            stop();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // 未开始播放时stop会抛异常
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
