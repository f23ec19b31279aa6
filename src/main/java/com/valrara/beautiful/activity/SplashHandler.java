/*
 * Runs the timed part of Splash2Activity through three messages. Message 1 swaps the logo for the
 * splash drawable, shows the slogan and countdown, and schedules message 3. Message 3 counts
 * skipSeconds down once a second and leaves at zero, while message 2 leaves at once. Leaving opens
 * MainNewActivity when goMain is set, otherwise LoginActivity, in a new cleared task, then
 * finishes the splash.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

class SplashHandler extends Handler {
    final Splash2Activity activity;

    SplashHandler(Splash2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (activity.logoView != null) {
                    activity.logoView.setVisibility(View.GONE);
                }
                activity.logoImage.setScaleType(ImageView.ScaleType.FIT_XY);
                activity.logoImage.setImageDrawable(activity.splashDrawable);
                activity.sloganLayout.setVisibility(View.VISIBLE);
                // The countdown shows the starting value first, so a value of 3 is displayed right
                // away.
                activity.skipTimeView.setText(String.valueOf(activity.skipSeconds));
                activity.handler.sendEmptyMessageDelayed(3, 1000);
                break;
            case 2:
                // Uses the same choice of screen as the end of the countdown below.
                if (activity.goMain) {
                    Intent mIntent = new Intent(activity, MainNewActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(mIntent);
                } else {
                    Intent mIntent = new Intent(activity, LoginActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(mIntent);
                }
                activity.finish();
                break;
            case 3:
                // With skipSeconds 3, the ticks show 2, 1 and 0 one second apart, and the tick
                // after 0 navigates. Leaving therefore takes skipSeconds+1 seconds after message
                // 1.
                if (activity.skipSeconds > 0) {
                    activity.skipSeconds--;
                    activity.skipTimeView.setText(String.valueOf(activity.skipSeconds));
                    activity.handler.sendEmptyMessageDelayed(3, 1000);
                } else {
                    if (activity.goMain) {
                        Intent mIntent2 = new Intent(activity, MainNewActivity.class);
                        mIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(mIntent2);
                    } else {
                        Intent mIntent2 = new Intent(activity, LoginActivity.class);
                        mIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(mIntent2);
                    }
                    activity.finish();
                }

                break;

        }
    }
}
