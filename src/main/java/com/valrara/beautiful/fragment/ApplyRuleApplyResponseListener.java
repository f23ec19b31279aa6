/*
 * Handles the server reply to an apply request and routes the user by the returned state. A zero
 * state opens MyApplyActivity for a result. A zero apply_state shows the reviewing dialog.
 * Anything else offers the resume dialog, but only when a product id came back. Replies whose
 * result code is not "0" are ignored, and errors do nothing.
 */
package com.valrara.beautiful.fragment;

import android.content.Intent;
import android.text.TextUtils;

import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.activity.MyApplyActivity;

import java.util.Map;

import org.json.JSONObject;

class ApplyRuleApplyResponseListener implements ResponseListener {
    final ApplyRuleFragment fragment;

    ApplyRuleApplyResponseListener(ApplyRuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        final JSONObject resultObj = response.optJSONObject("result");
        if (!TextUtils.equals(resultObj.optString("code"), "0")) return;
        final JSONObject dataObj = response.optJSONObject("data");
        int state = dataObj.optInt("state");
        String productId = dataObj.optString("product_id");
        int applyState = dataObj.optInt("apply_state");
        if (state == 0) {
            // The intent carries the fragment's own productId rather than the one parsed from this
            // reply, and request code 100 is what the host receives in onActivityResult.
            fragment.hostActivity.startActivityForResult(new Intent(fragment.hostActivity, MyApplyActivity.class).putExtra("id", fragment.productId), 100);
        } else if (applyState == 0) {
            fragment.showReviewingDialog();
        } else {
            if (!TextUtils.isEmpty(productId)) {
                fragment.showResumeApplyDialog(productId, applyState, productId);
            }
        }
    }

    @Override
    public void onError(String error) {

    }
}
