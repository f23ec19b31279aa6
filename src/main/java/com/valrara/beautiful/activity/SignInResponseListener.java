/*
 * Handles the sign-in campaign reply for MainNewActivity and then moves on to queryActivityStatus.
 * When the campaign status is 1, the content is non-blank and receive_prize is not 2, a
 * SignInDialog is shown and the next step waits for its dismissal. Otherwise the next step runs at
 * once. When the activity is not finishing and the content is non-blank, today's date is also
 * recorded per user in shared preferences.
 */
package com.valrara.beautiful.activity;

import android.text.TextUtils;

import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.widget.SignInDialog;

import java.util.Map;

import org.json.JSONObject;

class SignInResponseListener implements ResponseListener
{
    final MainNewActivity activity;

    SignInResponseListener(MainNewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> customHeaders)
    {
        // On a failed check the chain moves straight on to queryActivityStatus.
        if (ResponseChecker.isSuccess(response))
        {
            String data = response.optString("data");
            try
            {
                JSONObject json = new JSONObject(data);
                String content = json.optString("content");
                String title = json.optString("title");
                int receivePrize = json.optInt("receive_prize");
                String startAt = json.optString("start_at");
                String endAt = json.optString("end_at");
                // A missing status reads as 0, which goes straight to queryActivityStatus; only 1
                // goes on.
                int activityStatus = json.optInt("signin_activity_status", 0);
                if (activityStatus == 1)
                {
                    if (!TextUtils.isEmpty(content.trim()))
                    {
                        // A null or finishing activity gets no dialog, no date record and no next
                        // step.
                        if (activity != null && !activity.isFinishing())
                        {
                            // receive_prize 2 skips the dialog but still records the date below.
                            if (receivePrize != 2)
                            {
                                String pageUrl = "beauty/static/sign_in/index.html";
                                SignInDialog dialog = new SignInDialog(activity, content, title, startAt, endAt, pageUrl, receivePrize);
                                dialog.setOnDismissListener(new SignInDismissListener(this));
                                dialog.show();
                            }
                            else
                            {
                                activity.queryActivityStatus();
                            }

                            // The day is formatted as yyyyMMdd and parsed to an int, giving one
                            // eight-digit number per day, stored under a key ending in the user
                            // id.
                            String formatDate = CommonUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd");
                            SharedPrefs.putIntValue(activity, "prefs_sign_activity_time" + UserManager.getUserId(), CommonUtils.parseInt(formatDate));
                        }
                    }
                    else
                    {
                        activity.queryActivityStatus();
                    }
                }
                else
                {
                    activity.queryActivityStatus();
                }
            }
            catch (Exception e)
            {
                // On this path the trace is printed and queryActivityStatus is not reached.
                e.printStackTrace();
            }
        }
        else
        {
            activity.queryActivityStatus();
        }
    }

    @Override
    public void onError(String errorMsg)
    {
        // Network errors also move on, so the chain continues without the sign-in step.
        activity.queryActivityStatus();
    }
}
