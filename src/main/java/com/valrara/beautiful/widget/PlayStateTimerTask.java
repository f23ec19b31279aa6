/*
 * On each timer tick, posts to the Activity UI thread and refreshes the player's progress only
 * while it is playing. A tick is dropped when the context is null or not an Activity.
 */
package com.valrara.beautiful.widget;

import android.app.Activity;

import java.util.TimerTask;

class PlayStateTimerTask extends TimerTask
{
  final JCVideoPlayer player;

  PlayStateTimerTask(JCVideoPlayer player)
  {
    this.player = player;
  }

  public void run()
  {
    if ((this.player.getContext() != null) && ((this.player.getContext() instanceof Activity)))
      ((Activity)this.player.getContext()).runOnUiThread(new Runnable()
      {
        public void run()
        {
          // The state is read on the UI thread, so it matches the state the UI holds when
          // updateProgress runs.
          if (PlayStateTimerTask.this.player.currentState == JCVideoPlayer.STATE_PLAYING)
            PlayStateTimerTask.this.player.updateProgress();
        }
      });
  }
}
