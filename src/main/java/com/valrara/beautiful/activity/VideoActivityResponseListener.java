/*
 * Handles the video campaign reply for MainNewActivity and then moves on to loadHomepageText. A
 * status of 1 with non-blank content shows a VideoActivityDialog, records today's date per user in
 * shared preferences, and defers loadHomepageText until the dialog is dismissed. Every other
 * outcome calls it directly, except a thrown exception or a finishing activity.
 */
package com.valrara.beautiful.activity;

import android.text.TextUtils;

import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.widget.VideoActivityDialog;

import java.util.Map;

import org.json.JSONObject;

class VideoActivityResponseListener implements ResponseListener
{

    final MainNewActivity activity;

    VideoActivityResponseListener(MainNewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> customHeaders)
    {
        if (ResponseChecker.isSuccess(response))
        {
            String data = response.optString("data");
            try {
                JSONObject json = new JSONObject(data);
                String content = json.optString("content");
                String title = json.optString("title");
                // A missing status reads as 0, so only an explicit 1 can show the dialog.
                int status = json.optInt("video_activity_status", 0);
                String date = json.optString("date");
                if (status == 1)
                {
                    if (!TextUtils.isEmpty(content.trim()))
                    {
                        if (!activity.isFinishing())
                        {
                            VideoActivityDialog dialog = new VideoActivityDialog(activity, content, title, date);
                            dialog.setOnDismissListener(new VideoActivityDismissListener(this));
                            dialog.show();
                            // The date is recorded only after the dialog is shown, as a yyyyMMdd
                            // int under a key ending in the user id.
                            String formatDate = CommonUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd");
                            SharedPrefs.putIntValue(activity, "prefs_upload_activity_time" + UserManager.getUserId(), CommonUtils.parseInt(formatDate));
                        }
                    }
                    else
                    {
                        activity.loadHomepageText();
                    }
                }
                else
                {
                    activity.loadHomepageText();
                }
            }
            catch (Exception e)
            {
                // Here the trace is printed and loadHomepageText is not reached.
                e.printStackTrace();
            }
        }
        else
        {
            activity.loadHomepageText();
        }
    }

    @Override
    public void onError(String errorMsg)
    {
        // Network errors skip the dialog and go straight to the homepage text.
        activity.loadHomepageText();
    }
}
