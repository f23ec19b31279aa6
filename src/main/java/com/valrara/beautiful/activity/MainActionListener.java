/*
 * Routes a choice from MainActivity's three-item dialog. Item "0" opens video picking, or the
 * login screen first when no token is stored. Item "1" opens one of two video recorder screens,
 * chosen by device and Android version. Any other value does nothing.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.widget.ThreeItemDialog;

class MainActionListener implements ThreeItemDialog.ItemSelectedListener
{

    final MainActivity activity;

    MainActionListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(View view, String itemValue)
    {
        if (TextUtils.equals("0", itemValue))
        {
            String token = UserManager.getToken();
            // An empty or null token sends the user to login, and the intent carries the
            // is_from_inside flag set to true.
            if (!TextUtils.isEmpty(token))
            {
                activity.startActivity(new Intent(activity, VideoPickActivity.class));
            }
            else
            {
                activity.startActivity(new Intent(activity, LoginActivity.class).putExtra("is_from_inside", true));
            }
        }
        else if (TextUtils.equals("1", itemValue))
        {
            // VideoRecord2Activity is used only when both checks hold, e.g. a matching device on
            // API 21 or later; an older version or another device falls back to
            // VideoRecordActivity.
            if (MainActivity.isLetvOrHuaweiDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                activity.startActivity(new Intent(activity, VideoRecord2Activity.class));
            }
        	else
        	{
        		activity.startActivity(new Intent(activity, VideoRecordActivity.class));
        	}
        }
    }
}
