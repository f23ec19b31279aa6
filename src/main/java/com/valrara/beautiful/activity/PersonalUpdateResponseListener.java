/*
 * Applies a successful profile update to PersonalActivity's userInfo and finishes with result code
 * 2; any other result code shows the server's message. The new values come from customHeaders, the
 * map passed with the response, not from the JSON body.
 */
package com.valrara.beautiful.activity;

import android.text.TextUtils;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.common.CommonUtils;

import java.util.Map;

import org.json.JSONObject;

class PersonalUpdateResponseListener implements ResponseListener
{

    final PersonalActivity activity;

    PersonalUpdateResponseListener(PersonalActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> customHeaders)
    {
        JSONObject result = response.optJSONObject("result");
        String code = result.optString("code");
        if (TextUtils.equals(code, "0"))
        {
            String birthday = customHeaders.get("birthday");
            String sex = customHeaders.get("sex");
            // Birthday and sex are copied only when present, so an empty value keeps the old one;
            // head image and nickname below are copied even when missing.
            if (!TextUtils.isEmpty(birthday))
            {
                activity.userInfo.birthday = CommonUtils.parseLong(customHeaders.get("birthday"));
            }

            if (!TextUtils.isEmpty(sex))
            {
                activity.userInfo.sex = CommonUtils.parseInt(customHeaders.get("sex"));
            }

            activity.userInfo.headImage = customHeaders.get("head_image");
            activity.userInfo.nickname = customHeaders.get("nickname");
            // Result code 2 is set before finishing so the calling screen receives it.
            activity.setResult(2);
            activity.finish();
        }
        else
        {
            String message = result.optString("message");
            ToastUtils.showText(activity, message);
        }
    }

    @Override
    public void onError(String errorMessage)
    {
    }
}
