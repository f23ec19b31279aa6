/*
 * Message handler that moves SplashActivity on: what 1 opens Splash2Activity, and what 2 opens
 * GuideActivity. The navigated flag lets only the first such message start a screen.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class SplashActivityHandler extends Handler {
    final SplashActivity activity;

    SplashActivityHandler(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the activity has started finishing are dropped, and other
        // what values do nothing.
        if (msg.what == 1 && !activity.isFinishing()) {
            if (!activity.navigated) {
                activity.navigated = true;
                activity.startActivity(new Intent(activity, Splash2Activity.class));
                activity.finish();
            }
        } else if (msg.what == 2 && !activity.isFinishing()) {
            if (!activity.navigated) {
                activity.navigated = true;
                activity.startActivity(new Intent(activity, GuideActivity.class));
                activity.finish();
            }
        }
    }
}
