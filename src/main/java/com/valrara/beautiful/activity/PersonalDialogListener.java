/*
 * Dialog handler for PersonalActivity: the dialog is dismissed first, then the positive button
 * saves the user info and any other button finishes the activity without saving.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

class PersonalDialogListener implements DialogInterface.OnClickListener
{

    final PersonalActivity activity;

    PersonalDialogListener(PersonalActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        if (DialogInterface.BUTTON_POSITIVE == which)
        {
            activity.saveUserInfo();
        }
        else {
            activity.finish();
        }
    }

}
