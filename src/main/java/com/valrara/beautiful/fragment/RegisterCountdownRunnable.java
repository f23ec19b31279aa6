/*
 * One tick of the resend countdown on RegisterPageFragment1's get-code button. The runnable
 * reposts itself on the fragment's handler every second until the count reaches 0.
 */
package com.valrara.beautiful.fragment;

import com.valrara.beautiful.R;

class RegisterCountdownRunnable implements Runnable {
    final RegisterPageFragment1 fragment;

    RegisterCountdownRunnable(RegisterPageFragment1 fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            fragment.countdown--;
            // Reaching 0 resets countdown to 60 and clears codeSending, so the form watcher may
            // enable the button again. Starting from 60, the label counts 59 down to 1 and then
            // returns to the get-code text.
            if (fragment.countdown == 0) {
                fragment.countdown = 60;
                fragment.codeSending = false;

                fragment.getCodeButton.setEnabled(true);
                fragment.getCodeButton.setText(fragment.getString(R.string.get_code));
                fragment.handler.removeCallbacks(this);

            } else {
                fragment.getCodeButton.setEnabled(false);
                String countString = String.format(fragment.getResources().getString(R.string.register_resend_captchar), fragment.countdown + "");

                fragment.getCodeButton.setText(countString);
                fragment.handler.postDelayed(this, 1000);
            }
        } catch (Exception e) {
        }
    }
}
