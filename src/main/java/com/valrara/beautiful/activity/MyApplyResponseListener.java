/*
 * Handles the reply to a MyApplyActivity submission. It clears the submitting flag on both success
 * and error, and shows the success dialog only when the reply's result code is "0".
 */
package com.valrara.beautiful.activity;

import android.text.TextUtils;

import com.support.libs.volley.toolbox.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

class MyApplyResponseListener implements ResponseListener
{

    final MyApplyActivity activity;

    MyApplyResponseListener(MyApplyActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> customHeaders)
    {
        // The flag is reset before parsing, so it is cleared whatever code the reply carries.
        activity.submitting = false;
        JSONObject result = response.optJSONObject("result");
        String code = result.optString("code");
        if (TextUtils.equals(code, "0"))
        {
            activity.showSuccessDialog();
        }
    }

    @Override
    public void onError(String errorMsg)
    {
        activity.submitting = false;
    }
}
