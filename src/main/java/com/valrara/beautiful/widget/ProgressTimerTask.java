package com.valrara.beautiful.widget;

import android.app.Activity;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask
{
  final JCVideoPlayer player;

  ProgressTimerTask(JCVideoPlayer paramJCVideoPlayer)
  {
    this.player = paramJCVideoPlayer;
  }

  public void run()
  {
    if ((this.player.getContext() != null) && ((this.player.getContext() instanceof Activity)))
      ((Activity)this.player.getContext()).runOnUiThread(new Runnable()
      {
        public void run()
        {
          // Hides the controls and shows the thin progress bar unless the player is in state 4
          if (ProgressTimerTask.this.player.currentState != 4)
          {
            ProgressTimerTask.this.player.bottomContainer.setVisibility(4);
            ProgressTimerTask.this.player.bottomProgressBar.setVisibility(0);
            ProgressTimerTask.this.player.setTitleVisibility(4);
            ProgressTimerTask.this.player.startButton.setVisibility(4);
          }
        }
      });
  }
}
