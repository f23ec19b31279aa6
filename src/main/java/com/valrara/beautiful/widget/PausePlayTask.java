/*
 * Moves onto the player's Activity UI thread, then pauses the shared media player and marks the
 * player paused. The player's context must be an Activity for the cast.
 */
package com.valrara.beautiful.widget;

import android.app.Activity;

class PausePlayTask
  implements Runnable
{
  final JCVideoPlayer player;

  PausePlayTask(JCVideoPlayer player)
  {
    this.player = player;
  }

  public void run()
  {
    ((Activity)this.player.getContext()).runOnUiThread(new Runnable()
    {
      public void run()
      {
        PlayerManager.getInstance().mediaPlayer.pause();
        PausePlayTask.this.player.currentState = JCVideoPlayer.STATE_PAUSE;
      }
    });
  }
}
