/*
 * Handles the upload choice dialog by tag. "0" opens the video picker for a user with a token, or
 * login otherwise. "1" opens a recording screen chosen by device and OS version. Any other tag
 * does nothing.
 */
package com.valrara.beautiful.fragment;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.LoginActivity;
import com.valrara.beautiful.activity.MainActivity;
import com.valrara.beautiful.activity.VideoPickActivity;
import com.valrara.beautiful.activity.VideoRecord2Activity;
import com.valrara.beautiful.activity.VideoRecordActivity;
import com.valrara.beautiful.widget.ThreeItemDialog;

class VideoListNewPickListener implements ThreeItemDialog.ItemSelectedListener {
    final VideoListNewFragment fragment;

    VideoListNewPickListener(VideoListNewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(View v, String tag) {
        if (TextUtils.equals("0", tag)) {
            if (!TextUtils.isEmpty(UserManager.getToken())) {
                fragment.startActivity(new Intent(fragment.hostActivity, VideoPickActivity.class));
            } else {
                // Without a token the picker is not opened; the user is sent to login with
                // is_from_inside set to true.
                fragment.startActivity(new Intent(fragment.hostActivity, LoginActivity.class).putExtra("is_from_inside", true));
            }
        } else if (TextUtils.equals("1", tag)) {
            // VideoRecord2Activity is used only when MainActivity's device check returns true and
            // the OS is Lollipop (API 21) or newer. Every other device gets VideoRecordActivity.
            if (MainActivity.isLetvOrHuaweiDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fragment.startActivity(new Intent(fragment.hostActivity, VideoRecord2Activity.class));
            } else {
                fragment.startActivity(new Intent(fragment.hostActivity, VideoRecordActivity.class));
            }
        }
    }
}
