/*
 * Handles the tap in a network tip dialog. On the positive button it opens a second message
 * dialog, and playback starts only when that dialog's own button is tapped.
 */
package com.valrara.beautiful.widget;

import android.content.DialogInterface;

import com.support.libs.widgets.MessageDialog;

class NetworkTipClickListener
  implements DialogInterface.OnClickListener
{
  final JCVideoPlayer player;
  /**
   * Passed unchanged to startPlayback; it holds the constructor's viewId argument.
   */
  final int buttonIndex;

  NetworkTipClickListener(JCVideoPlayer player, int viewId)
  {
    this.player = player;
    this.buttonIndex = viewId;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    // Every button closes the tip, and any non-positive button ends here without starting
    // playback.
    dialog.dismiss();
    if (DialogInterface.BUTTON_POSITIVE == which)
    {
      MessageDialog.Builder builder = new MessageDialog.Builder(this.player.context);
      builder.setMessage("您可以在个人中心-设置-使用3G／4G网络，点击关闭按钮");
      builder.setButtonText("我知道了");
      builder.setButtonListener(new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
          NetworkTipClickListener.this.player.startPlayback(NetworkTipClickListener.this.buttonIndex);
        }
      });
      builder.create().show();
    }
  }
}
