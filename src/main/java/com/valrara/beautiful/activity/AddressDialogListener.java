/*
 * Click handler for an AddressActivity dialog: every button cancels the dialog, and only the
 * negative button also closes the activity.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

class AddressDialogListener implements DialogInterface.OnClickListener
{

    final AddressActivity activity;

    AddressDialogListener(AddressActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        if (which == DialogInterface.BUTTON_NEGATIVE)
        {
            activity.finish();
        }
    }
}
