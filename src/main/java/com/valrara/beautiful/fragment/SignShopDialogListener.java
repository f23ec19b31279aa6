/*
 * Acts on the choice made in the dialog that SignShopVideoClickListener opens. Content "0" opens
 * VideoPickActivity for a logged-in user and LoginActivity otherwise. Content "1" opens one of two
 * recording activities, and any other content does nothing.
 */
package com.valrara.beautiful.fragment;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.valrara.beautiful.activity.LoginActivity;
import com.valrara.beautiful.activity.MainActivity;
import com.valrara.beautiful.activity.VideoPickActivity;
import com.valrara.beautiful.activity.VideoRecord2Activity;
import com.valrara.beautiful.activity.VideoRecordActivity;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.widget.ThreeItemDialog;

class SignShopDialogListener implements ThreeItemDialog.ItemSelectedListener {
    final SignShopVideoClickListener clickListener;

    SignShopDialogListener(SignShopVideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onItemSelected(View view, String content) {
        if (TextUtils.equals("0", content)) {
            // A non-empty token from UserManager counts as logged in. The login route sends
            // is_from_inside set to true.
            if (!TextUtils.isEmpty(UserManager.getToken())) {
                clickListener.fragment.startActivity(new Intent(clickListener.fragment.hostActivity, VideoPickActivity.class));
            } else {
                clickListener.fragment.startActivity(new Intent(clickListener.fragment.hostActivity, LoginActivity.class).putExtra("is_from_inside", true));
            }
        } else if (TextUtils.equals("1", content)) {
            // VideoRecord2Activity is chosen only when the MainActivity device check passes and
            // the API level is 21 or higher; the same device on API 19 gets VideoRecordActivity.
            if (MainActivity.isLetvOrHuaweiDevice() && Build.VERSION.SDK_INT >= 21) {
                clickListener.fragment.startActivity(new Intent(clickListener.fragment.hostActivity, VideoRecord2Activity.class));
            } else {
                clickListener.fragment.startActivity(new Intent(clickListener.fragment.hostActivity, VideoRecordActivity.class));
            }
        }
    }
}
