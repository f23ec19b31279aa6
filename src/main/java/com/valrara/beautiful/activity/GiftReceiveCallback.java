/*
 * Reads the receive_prize count from a successful response into GiftWebViewActivity.pendingCount
 * and restyles the activity's next button from it. optInt yields 0 when the key is missing. A
 * count of 1 activates the button; counts 0 and 1 show "去领取", and any other value shows "已领取" on a
 * deactivated button.
 */
package com.valrara.beautiful.activity;

import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.ResponseChecker;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class GiftReceiveCallback implements ResponseListener {
    final GiftWebViewActivity activity;

    GiftReceiveCallback(GiftWebViewActivity activity){
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject rsp, Map<String, String> responseHeaders) {
        if(ResponseChecker.isSuccess(rsp)){
            String result = rsp.optString("data");
            try {
                JSONObject data = new JSONObject(result);
                activity.pendingCount = data.optInt("receive_prize");
                // pendingCount is stored even when nextButton is still null; only the restyle is
                // skipped.
                if(activity.nextButton != null) {
                    activity.nextButton.setActivated(activity.pendingCount == 1);
                    activity.nextButton.setText(activity.pendingCount == 0 ? "去领取" : activity.pendingCount == 1 ? "去领取" : "已领取");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String err) {

    }
}
