/*
 * On any dismissal of the dialog, sets result code 1 on MyApplyActivity and finishes it, so every
 * way of closing the dialog ends the screen.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

class MyApplyDismissListener implements DialogInterface.OnDismissListener
{

    final MyApplyActivity activity;

    MyApplyDismissListener(MyApplyActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        activity.setResult(1);
        activity.finish();
    }
}
