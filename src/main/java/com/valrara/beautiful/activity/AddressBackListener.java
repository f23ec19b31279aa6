/*
 * Handles a dialog button press for AddressActivity: the dialog is cancelled on every press, and
 * only the negative button also finishes the activity.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

class AddressBackListener implements DialogInterface.OnClickListener {
    final AddressActivity activity;

    AddressBackListener(AddressActivity activity){
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if(which == DialogInterface.BUTTON_NEGATIVE){
            activity.finish();
        }
    }
}
