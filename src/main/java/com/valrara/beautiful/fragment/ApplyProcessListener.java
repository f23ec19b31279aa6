/*
 * Handles the reply that loads an application's progress. A result code of "0" copies the status
 * and id from the "data" object into the fragment's step and applyId, and has the fragment redraw
 * its steps. It then fills the fragment's report url, title, share url and image from the nested
 * "report" object. The report part runs only after refreshSteps, so a malformed report never holds
 * back the step display. Transport errors leave the fragment untouched.
 */
package com.valrara.beautiful.fragment;

import android.text.TextUtils;

import com.support.libs.volley.toolbox.ResponseListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ApplyProcessListener implements ResponseListener {

    final ApplyProcessFragment fragment;

    ApplyProcessListener(ApplyProcessFragment applyProcessFragment) {
        fragment = applyProcessFragment;

    }

    @Override
    public void onError(String errorMsg) {

    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        // Only the string "0" counts as success; any other code, or a missing one, means the reply
        // is ignored.
        String code = response.optJSONObject("result").optString("code");
        if (TextUtils.equals(code, "0")) {
            JSONObject json_data = response.optJSONObject("data");
            if (json_data == null) {
                return;
            }
            fragment.step = json_data.optInt("status");
            fragment.applyId = json_data.optString("id");
            fragment.refreshSteps();

            JSONObject jo_report;
            if (json_data != null && json_data.length() > 0) {
                try {
                    // getJSONObject throws when "report" is absent, which jumps to the catch and
                    // keeps the previous report fields as they were.
                    jo_report = json_data.getJSONObject("report");
                    if (jo_report != null && jo_report.length() > 0) {
                        fragment.reportUrl = jo_report.optString("url");
                        fragment.reportTitle = jo_report.optString("title");
                        // The share link is the report url with a fixed query added, e.g. "R"
                        // becomes "R?share_state=1".
                        fragment.shareUrl = fragment.reportUrl + "?share_state=1";
                        if (!TextUtils.isEmpty(jo_report.optString("content_image"))) {
                            // content_image holds JSON as text, so it is parsed a second time.
                            JSONObject imgJo = new JSONObject(jo_report.optString("content_image"));
                            if (imgJo != null) {
                                JSONArray images = imgJo.optJSONArray("images");
                                if (0 < images.length()) {
                                    // The first entry of the "images" array is itself a JSON
                                    // string, parsed again for its "url".
                                    JSONObject imgobj = new JSONObject(images.getString(0));
                                    fragment.reportImage = imgobj.optString("url");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
