/*
 * Lazily created shared holder for one MediaPlayer. It forwards each of its six MediaPlayer
 * callbacks to a single PlayerListener and records the video size. play() frees the old player,
 * builds a fresh one for the URL, registers this object for every callback and prepares it
 * asynchronously, so onPrepared2 arrives later. Other classes reach mediaPlayer directly, for
 * example to pause it.
 */
package com.valrara.beautiful.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

class PlayerManager
  implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener
{
  private static PlayerManager instance;
  public PlayerListener listener;
  /**
   * Both stay zero until onVideoSizeChanged reports a size, and reset() sets them back to zero.
   */
  public int videoWidth = 0;
  public int videoHeight = 0;
  public int playState;
  /**
   * Replaced on every successful play() call, so don't keep this reference across plays.
   */
  public MediaPlayer mediaPlayer = new MediaPlayer();
  public PlayerListener secondaryListener;

  public PlayerManager()
  {
  }

  public static PlayerManager getInstance()
  {
    if (instance == null)
      instance = new PlayerManager();
    return instance;
  }

  public void play(Context context, String url)
  {
    // A null or empty URL leaves the current player untouched.
    if (TextUtils.isEmpty(url))
      return;
    try
    {
      // A released MediaPlayer can't be reused, so a new instance is built after freeing the old
      // one's resources.
      this.mediaPlayer.release();
      this.mediaPlayer = new MediaPlayer();
      this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      this.mediaPlayer.setDataSource(context, Uri.parse(url));
      this.mediaPlayer.setOnPreparedListener(this);
      this.mediaPlayer.setOnCompletionListener(this);
      this.mediaPlayer.setOnBufferingUpdateListener(this);
      this.mediaPlayer.setOnSeekCompleteListener(this);
      this.mediaPlayer.setOnErrorListener(this);
      this.mediaPlayer.setOnVideoSizeChangedListener(this);
      // Returns at once; onPrepared later forwards readiness to listener.onPrepared2.
      this.mediaPlayer.prepareAsync();
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public void onPrepared(MediaPlayer mp)
  {
    if (this.listener != null)
      this.listener.onPrepared2();
  }

  public void onCompletion(MediaPlayer mp)
  {
    if (this.listener != null)
      this.listener.onCompletion2();
  }

  public void onBufferingUpdate(MediaPlayer mp, int percent)
  {
    if (this.listener != null)
      this.listener.onBufferingUpdate2(percent);
  }

  public void onSeekComplete(MediaPlayer mp)
  {
    if (this.listener != null)
      this.listener.onSeekComplete2();
  }

  public boolean onError(MediaPlayer mp, int what, int extra)
  {
    if (this.listener != null)
      this.listener.onError2(what, extra);
    // Returning true marks the error as handled, so MediaPlayer does not follow it with
    // onCompletion.
    return true;
  }

  public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
  {
    // Stored before notifying, so the listener can read videoWidth and videoHeight inside
    // onVideoSizeChanged2.
    this.videoWidth = mp.getVideoWidth();
    this.videoHeight = mp.getVideoHeight();
    if (this.listener != null)
      this.listener.onVideoSizeChanged2();
  }

  public void reset()
  {
    this.videoWidth = 0;
    this.videoHeight = 0;
  }

  /**
   * Receives the events PlayerManager forwards. onVideoSizeChanged2 gets no arguments, so the size
   * must be read from videoWidth and videoHeight.
   */
  static abstract interface PlayerListener
  {
    public abstract void onPrepared2();

    public abstract void onBufferingUpdate2(int percent);

    public abstract void onError2(int what, int extra);

    public abstract void onCompletion2();

    public abstract void onSeekComplete2();

    public abstract void onVideoSizeChanged2();

    public abstract void onStateChanged();
  }

  /**
   * 当前持有播放画面的控件
   */
  public JCVideoPlayer currentPlayer;
}
