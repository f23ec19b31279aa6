/*
 * Handles the server reply to a report request from ApplyReportActivity. A result code of "0" with
 * a non-empty data object sends the returned url back to the calling screen and closes this one.
 * Any other code shows the server's message as a toast.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.BeautifulApp;

import java.util.Map;

import org.json.JSONObject;

class ApplyReportResponseListener implements ResponseListener {
    final ApplyReportActivity activity;

    ApplyReportResponseListener(ApplyReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> request) {
        JSONObject result = response.optJSONObject("result");
        String code = result.optString("code");
        // The comparison ignores case, and only the string "0" counts as success. A missing code
        // comes back from optString as an empty string, which falls to the error branch.
        if ("0".equalsIgnoreCase(code)) {
            JSONObject data = response.optJSONObject("data");
            // When data is null or has no keys, nothing happens and the screen stays open.
            if (data != null && data.length() > 0) {
                String report_url = data.optString("url");
                Intent intent = new Intent();
                intent.putExtra("report_url",
                        TextUtils.isEmpty(report_url) ? "" : report_url);
                // The caller receives result code 1 and the report_url extra.
                activity.setResult(1, intent);
                activity.finish();
            }
        } else {
            String errMsg = result.optString("message");
            ToastUtils.showText(BeautifulApp.instance,
                    errMsg);
        }
    }

    @Override
    public void onError(String error) {
    }
}
