/*
 * Answers the publish confirmation dialog: only the positive button submits the topic through the
 * fragment.
 */
package com.valrara.beautiful.fragment;

import android.content.DialogInterface;

class PublicProblemDialogListener implements DialogInterface.OnClickListener {

    final PublicProblemFragment fragment;

    PublicProblemDialogListener(PublicProblemFragment publicProblemFragment) {
        this.fragment = publicProblemFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                fragment.submitTopic();
                break;
        }
        // The dialog is dismissed whichever button was pressed.
        dialog.dismiss();
    }
}
