/*
 * Handles the report submit response. On result code "0" with a non-empty data object, it returns
 * data.url to the calling activity as the report_url extra with result code 1 and finishes. Other
 * codes show the server's message in a toast.
 */
package com.valrara.beautiful.fragment;

import android.content.Intent;
import android.text.TextUtils;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.BeautifulApp;

import java.util.Map;

import org.json.JSONObject;

class TestReportSubmitListener implements ResponseListener {
    final TestReportFragment fragment;

    TestReportSubmitListener(TestReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> requestmap) {
        JSONObject result = json.optJSONObject("result");
        if ("0".equalsIgnoreCase(result.optString("code"))) {
            JSONObject data = json.optJSONObject("data");
            // A missing or empty data object leaves the activity open and sets no result.
            if (data != null && data.length() > 0) {
                String url = data.optString("url");
                Intent intent = new Intent();
                // When url is missing the extra is still sent, holding the empty string.
                intent.putExtra("report_url", TextUtils.isEmpty(url) ? "" : url);
                this.fragment.getActivity().setResult(1, intent);
                this.fragment.getActivity().finish();
            }
        } else {
            String message = result.optString("message");
            ToastUtils.showText(BeautifulApp.instance, message);
        }
    }

    @Override
    public void onError(String msg) {
    }
}
