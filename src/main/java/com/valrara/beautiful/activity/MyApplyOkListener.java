/*
 * Button handler for a MyApplyActivity dialog: whichever button is clicked, it sets result code 1,
 * dismisses the dialog and finishes the activity.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

class MyApplyOkListener implements DialogInterface.OnClickListener
{

    final MyApplyActivity activity;

    MyApplyOkListener(MyApplyActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.setResult(1);
        dialog.dismiss();
        activity.finish();
    }
}
