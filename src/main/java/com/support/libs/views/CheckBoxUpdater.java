/*
 * Applies the stored checked state, clears the pressed state and sets the background to the
 * platform transparent color, in that order.
 */
package com.support.libs.views;

class CheckBoxUpdater implements Runnable {

    final CheckBox checkBox;
    final boolean checked;

    CheckBoxUpdater(CheckBox checkBox, boolean checked) {
        this.checkBox = checkBox;
        this.checked = checked;
    }

    @Override
    public void run() {
        checkBox.setChecked(checked);
        checkBox.setPressed(false);
        checkBox.changeBackgroundColor(checkBox.getResources().getColor(android.R.color.transparent));
    }
}
