/*
 * Touch listener that dismisses MainActivity's publish popup on any touch and returns false, so
 * the touched view still gets the event.
 */
package com.valrara.beautiful.activity;

import android.view.MotionEvent;
import android.view.View;

class MainTouchListener implements View.OnTouchListener
{

    final MainActivity activity;

    MainTouchListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        activity.dismissPublishPopup();
        return false;
    }
}
