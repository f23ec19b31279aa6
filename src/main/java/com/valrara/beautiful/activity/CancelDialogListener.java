/*
 * Dialog button handler that cancels whichever dialog it is attached to, whatever button fired it.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final ReceiveAddressClickListener parent;

    CancelDialogListener(ReceiveAddressClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
