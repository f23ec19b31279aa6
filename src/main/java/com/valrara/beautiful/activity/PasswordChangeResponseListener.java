/*
 * Handles the reply to a password change in PersonalModifyActivity. On success it shows a toast,
 * blanks the saved password preference, opens the login screen and finishes the activity. On
 * failure it shows the server's message, unless TaskExecutor.tracingEnabled is set.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.common2.TaskExecutor;
import com.valrara.beautiful.common2.SharedPrefs;

import java.util.Map;

import org.json.JSONObject;

class PasswordChangeResponseListener implements ResponseListener
{

    final PersonalModifyActivity activity;

    PasswordChangeResponseListener(PersonalModifyActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> customHeaders)
    {
        if (ResponseChecker.isSuccess(response))
        {
            ToastUtils.showText(activity, "修改成功");
            // Overwriting prefs_password with an empty string means the old password is no longer
            // kept in shared preferences.
            SharedPrefs.putStringValue(activity, "prefs_password", "");
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
        else
        {
            if (!TaskExecutor.tracingEnabled)
            {
                // The failure text is read from the message field of the reply's result object.
                JSONObject result = response.optJSONObject("result");
                String message = result.optString("message");
                ToastUtils.showText(activity, message);
            }
        }
    }

    /**
     * Network errors show nothing and leave the screen open.
     */
    @Override
    public void onError(String errorMsg)
    {
    }
}
