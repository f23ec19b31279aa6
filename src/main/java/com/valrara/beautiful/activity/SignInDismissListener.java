/*
 * When the sign-in dialog is dismissed, moves on to the next step by calling queryActivityStatus
 * on the owning listener's MainNewActivity.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

class SignInDismissListener implements DialogInterface.OnDismissListener
{

    final SignInResponseListener owner;

    SignInDismissListener(SignInResponseListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        owner.activity.queryActivityStatus();
    }
}
