/*
 * Stores the customer service id sent by the server. When the response's result code is 0 and a
 * data object is present, a non-empty "value" is saved in shared preferences under
 * customer_service_id. An empty or missing value leaves the stored one unchanged.
 */
package com.valrara.beautiful.activity;

import android.text.TextUtils;

import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.common2.SharedPrefs;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class MainServiceCallback implements ResponseListener {
    final MainActivity activity;

    MainServiceCallback(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject rsp, Map<String, String> responseHeaders) {
        JSONObject data = rsp.optJSONObject("data");
        JSONObject result = rsp.optJSONObject("result");
        try {
            // getInt throws JSONException when "code" is missing or not a number; that case is
            // only logged, and nothing is saved.
            if (result.getInt("code") == 0) {
                if (data != null) {
                    String value = data.optString("value");
                    if(!TextUtils.isEmpty(value)) SharedPrefs.putStringValue(activity, "customer_service_id", value);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String err) {

    }
}
