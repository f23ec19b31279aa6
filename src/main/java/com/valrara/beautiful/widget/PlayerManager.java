package com.valrara.beautiful.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

class PlayerManager
  implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener
{
  private static PlayerManager instance;
  public PlayerListener listener;
  public int videoWidth = 0;
  public int videoHeight = 0;
  public int playState;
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

  public void play(Context paramContext, String paramString)
  {
    if (TextUtils.isEmpty(paramString))
      return;
    try
    {
      this.mediaPlayer.release();
      this.mediaPlayer = new MediaPlayer();
      this.mediaPlayer.setAudioStreamType(3);
      this.mediaPlayer.setDataSource(paramContext, Uri.parse(paramString));
      this.mediaPlayer.setOnPreparedListener(this);
      this.mediaPlayer.setOnCompletionListener(this);
      this.mediaPlayer.setOnBufferingUpdateListener(this);
      this.mediaPlayer.setOnSeekCompleteListener(this);
      this.mediaPlayer.setOnErrorListener(this);
      this.mediaPlayer.setOnVideoSizeChangedListener(this);
      this.mediaPlayer.prepareAsync();
      return;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }

  public void onPrepared(MediaPlayer paramMediaPlayer)
  {
    if (this.listener != null)
      this.listener.onPrepared2();
  }

  public void onCompletion(MediaPlayer paramMediaPlayer)
  {
    if (this.listener != null)
      this.listener.onCompletion2();
  }

  public void onBufferingUpdate(MediaPlayer paramMediaPlayer, int paramInt)
  {
    if (this.listener != null)
      this.listener.onBufferingUpdate2(paramInt);
  }

  public void onSeekComplete(MediaPlayer paramMediaPlayer)
  {
    if (this.listener != null)
      this.listener.onSeekComplete2();
  }

  public boolean onError(MediaPlayer paramMediaPlayer, int paramInt1, int paramInt2)
  {
    if (this.listener != null)
      this.listener.onError2(paramInt1, paramInt2);
    return true;
  }

  public void onVideoSizeChanged(MediaPlayer paramMediaPlayer, int paramInt1, int paramInt2)
  {
    this.videoWidth = paramMediaPlayer.getVideoWidth();
    this.videoHeight = paramMediaPlayer.getVideoHeight();
    if (this.listener != null)
      this.listener.onVideoSizeChanged2();
  }

  public void reset()
  {
    this.videoWidth = 0;
    this.videoHeight = 0;
  }

  static abstract interface PlayerListener
  {
    public abstract void onPrepared2();

    public abstract void onBufferingUpdate2(int paramInt);

    public abstract void onError2(int paramInt1, int paramInt2);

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
