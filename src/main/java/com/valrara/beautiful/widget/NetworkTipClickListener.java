package com.valrara.beautiful.widget;

import android.content.DialogInterface;

import com.support.libs.widgets.MessageDialog;

class NetworkTipClickListener
  implements DialogInterface.OnClickListener
{
  final JCVideoPlayer player;
  final int buttonIndex;

  NetworkTipClickListener(JCVideoPlayer paramJCVideoPlayer, int paramInt)
  {
    this.player = paramJCVideoPlayer;
    this.buttonIndex = paramInt;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    if (-1 == paramInt)
    {
      MessageDialog.Builder localMessageDialogBuilder = new MessageDialog.Builder(this.player.context);
      localMessageDialogBuilder.setMessage("您可以在个人中心-设置-使用3G／4G网络，点击关闭按钮");
      localMessageDialogBuilder.setButtonText("我知道了");
      localMessageDialogBuilder.setButtonListener(new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface paramDialogInterface, int paramInt)
        {
          paramDialogInterface.dismiss();
          NetworkTipClickListener.this.player.startPlayback(NetworkTipClickListener.this.buttonIndex);
        }
      });
      localMessageDialogBuilder.create().show();
    }
  }
}
