/*
 * Auto-hides the player's controls. On a timer tick it posts to the Activity UI thread and hides
 * the bottom controls, title and start button unless the player is idle. It shows the thin bottom
 * progress bar in their place.
 */
package com.valrara.beautiful.widget;

import android.app.Activity;
import android.view.View;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask
{
  final JCVideoPlayer player;

  ProgressTimerTask(JCVideoPlayer player)
  {
    this.player = player;
  }

  public void run()
  {
    // Skips the tick when the context is missing or not an Activity, because runOnUiThread needs
    // an Activity.
    if ((this.player.getContext() != null) && ((this.player.getContext() instanceof Activity)))
      ((Activity)this.player.getContext()).runOnUiThread(new Runnable()
      {
        public void run()
        {
          // Hides the controls and shows the thin progress bar unless the player is in STATE_NORMAL
          if (ProgressTimerTask.this.player.currentState != JCVideoPlayer.STATE_NORMAL)
          {
            // Swaps the full bottom bar for the slim progress bar, so progress stays visible while
            // the controls are hidden.
            ProgressTimerTask.this.player.bottomContainer.setVisibility(View.INVISIBLE);
            ProgressTimerTask.this.player.bottomProgressBar.setVisibility(View.VISIBLE);
            ProgressTimerTask.this.player.setTitleVisibility(View.INVISIBLE);
            ProgressTimerTask.this.player.startButton.setVisibility(View.INVISIBLE);
          }
        }
      });
  }
}
