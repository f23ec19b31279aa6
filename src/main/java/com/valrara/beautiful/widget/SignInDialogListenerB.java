/*
 * Second click handler for a SignInDialog: it cancels the clicked dialog, then dismisses the owner
 * on button id -2 or starts LoginActivity from the owner's context for any other id.
 */
package com.valrara.beautiful.widget;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrara.beautiful.activity.LoginActivity;

class SignInDialogListenerB implements DialogInterface.OnClickListener {
  final SignInDialog dialog;

  SignInDialogListenerB(SignInDialog signInDialog) {
    dialog = signInDialog;
  }

  @Override
  public void onClick(DialogInterface diag, int id) {
    diag.cancel();
    // Only -2 takes the dismiss path; every other id, including neutral, opens the login screen.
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
