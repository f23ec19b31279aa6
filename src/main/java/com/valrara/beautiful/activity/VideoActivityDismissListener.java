/*
 * When the video campaign dialog is dismissed, moves on by calling loadHomepageText on the owning
 * listener's MainNewActivity.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

class VideoActivityDismissListener implements DialogInterface.OnDismissListener
{

    final VideoActivityResponseListener owner;

    VideoActivityDismissListener(VideoActivityResponseListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        owner.activity.loadHomepageText();
    }
}
