/*
 * Handles the network reply to an address submission for AddressActivity: when ResponseChecker
 * accepts the reply, it shows a confirmation toast and finishes the activity; a rejected reply
 * changes nothing.
 */
package com.valrara.beautiful.activity;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.ResponseChecker;

import java.util.Map;

import org.json.JSONObject;

class AddressSubmitListener implements ResponseListener
{

    final AddressActivity activity;

    AddressSubmitListener(AddressActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> customHeaders)
    {
        if (ResponseChecker.isSuccess(response))
        {
            ToastUtils.showText(activity, "提交成功，我们会尽快发货给您！");
            activity.finish();
        }
    }

    /**
     * Network errors leave the activity open and show no message.
     */
    @Override
    public void onError(String errorMessage)
    {
    }
}
