/*
 * Second click handler for a VideoActivityDialog: it cancels the clicked dialog, then dismisses
 * the owner on button id -2 or opens LoginActivity from the owner's context on any other id.
 */
package com.valrara.beautiful.widget;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrara.beautiful.activity.LoginActivity;

class VideoActivityDialogListenerB implements DialogInterface.OnClickListener {
  final VideoActivityDialog dialog;

  VideoActivityDialogListenerB(VideoActivityDialog videoActivityDialog) {
    dialog = videoActivityDialog;
  }

  @Override
  public void onClick(DialogInterface diag, int id) {
    diag.cancel();
    // Any id other than -2 goes on to start LoginActivity.
    if (id == -2) {
      dialog.dismiss();
    } else {
      Intent intent = new Intent(dialog.context, LoginActivity.class);
      // 新建任务并清空原有任务栈
      intent.setFlags(268468224);
      dialog.context.startActivity(intent);
    }
  }
}
