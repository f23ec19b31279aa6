/*
 * Drives the one-second resend countdown on the code button, using the activity's counter,
 * codeSending flag, button and handler. Each run lowers the counter by one and reposts itself
 * after 1000 ms until the counter reaches zero. At zero it resets the counter to 60 and enables
 * the button again.
 */
package com.valrara.beautiful.activity;

import com.valrara.beautiful.R;

class CountdownTask implements Runnable {

    final ForgetPasswordActivity activity;

    CountdownTask(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.countdown--;
            if (activity.countdown == 0) {
                // Restoring 60 lets the next send count down from 59 again, and clearing
                // codeSending lets InputWatcher control the button again.
                activity.countdown = 60;
                activity.codeSending = false;
                activity.codeButton.setEnabled(true);
                activity.codeButton.setText(activity.getString(R.string.get_code));
                activity.handler.removeCallbacks(this);
            } else {
                activity.codeButton.setEnabled(false);
                // Example: with the counter at 59, the string "59" is formatted into the resend
                // text.
                String text = String.format(activity.getResources().getString(
                        R.string.register_resend_captchar), new StringBuilder().append(activity.countdown).toString());
                activity.codeButton.setText(text);
                activity.handler.postDelayed(this, 1000);
            }
        } catch (Exception e) {
        }
    }
}
