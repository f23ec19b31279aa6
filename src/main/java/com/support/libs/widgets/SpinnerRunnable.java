/*
 * Runnable that opens the given spinner's popup by calling showPopup when it runs.
 */
package com.support.libs.widgets;

class SpinnerRunnable implements Runnable {

    final MySpinner spinner;

    SpinnerRunnable(MySpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void run() {
        spinner.showPopup();
    }
}
