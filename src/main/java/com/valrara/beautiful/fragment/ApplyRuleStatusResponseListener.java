/*
 * Applies the server's apply-status reply to the fragment. When the result code is "0", it copies
 * status, id and report URL, then the share fields from the nested trial_product. It then sets the
 * apply button's enabled state and label. Other codes and errors change nothing.
 */
package com.valrara.beautiful.fragment;

import android.text.TextUtils;

import com.support.libs.volley.toolbox.ResponseListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ApplyRuleStatusResponseListener implements ResponseListener {
    final ApplyRuleFragment fragment;

    ApplyRuleStatusResponseListener(ApplyRuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        final JSONObject resultObj = response.optJSONObject("result");
        final String code = resultObj.optString("code");
        if (TextUtils.equals(code, "0")) {
            JSONObject dataObj = response.optJSONObject("data");
            if (dataObj != null && dataObj.length() > 0) {
                // Defaults to -1 when status is absent, and -1 is the value that selects the first
                // button label below.
                fragment.applyStatus = dataObj.optInt("status", -1);
                fragment.applyId = dataObj.optString("id");
                fragment.reportUrl = dataObj.optString("report_url");
                try {
                    // getJSONObject throws when trial_product is missing or is not an object. The
                    // catch logs it, and the share fields keep their previous values.
                    JSONObject productObj = dataObj.getJSONObject("trial_product");
                    if (productObj != null && productObj.length() > 0) {
                        fragment.url = productObj.optString("url");
                        fragment.shareDesc = productObj.optString("product_name");
                        // The product_pic value is what goes into shareTitle here.
                        fragment.shareTitle = productObj.optString("product_pic");
                        // The product url gets share_state=1 appended, so "u" becomes
                        // "u?share_state=1".
                        fragment.shareUrl = fragment.url + "?share_state=1";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This runs even when data was empty, so the button reflects whatever applyStatus the
            // fragment already held.
            if (fragment.applyButton != null) {
                // Only status -2 disables the button; any other value, -1 included, leaves it
                // clickable.
                fragment.applyButton.setEnabled(fragment.applyStatus == -2 ? false : true);
                fragment.applyButton.setText(fragment.applyStatus == -1 ? "我要申请" : "已完成申请，点击查看进度");
            }
        }
    }

    @Override
    public void onError(String error) {

    }
}
