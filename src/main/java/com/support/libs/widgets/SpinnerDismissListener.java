/*
 * When the spinner popup is dismissed, calls MySpinner.dismissPopup(false), but only if the
 * spinner's popupShowing flag is already false.
 */
package com.support.libs.widgets;

import android.widget.PopupWindow;

class SpinnerDismissListener implements PopupWindow.OnDismissListener {

    final MySpinner spinner;

    SpinnerDismissListener(MySpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void onDismiss() {
        if (!spinner.popupShowing) {
            spinner.dismissPopup(false);
        }
    }
}
