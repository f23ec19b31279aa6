/*
 * Parses a successful prize response into fields of GiftWebViewActivity. The payload is nested as
 * strings: the "data" string is parsed as JSON, its "Prize" string is parsed again, and that
 * object's "surplus" and "id" values are stored in pendingType and pendingTitle. Parse failures
 * are only logged, and onError has an empty body.
 */
package com.valrara.beautiful.activity;

import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.ResponseChecker;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class GiftPrizeCallback implements ResponseListener {
    final GiftWebViewActivity activity;

    GiftPrizeCallback(GiftWebViewActivity activity){
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject rsp, Map<String, String> responseHeaders) {
        if(ResponseChecker.isSuccess(rsp)){
            String result = rsp.optString("data");
            try {
                JSONObject json = new JSONObject(result);
                String prize = json.optString("Prize");
                // If "Prize" is absent, optString returns an empty string and this constructor
                // throws JSONException, so both activity fields keep their earlier values.
                json = new JSONObject(prize);
                activity.pendingType = json.optInt("surplus");
                activity.pendingTitle = json.optString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String err) {

    }
}
