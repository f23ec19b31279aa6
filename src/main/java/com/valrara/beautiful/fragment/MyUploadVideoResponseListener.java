/*
 * Handles the reply to a request made from the upload-video screen. A transport error is shown as
 * a toast, and a reply that ResponseChecker accepts makes the fragment run onRequestStart again. A
 * rejected reply does nothing.
 */
package com.valrara.beautiful.fragment;

import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.ResponseChecker;

import java.util.Map;

import org.json.JSONObject;

class MyUploadVideoResponseListener implements ResponseListener {

    final MyUploadVideoFragment fragment;

    MyUploadVideoResponseListener(MyUploadVideoFragment myUploadVideoFragment) {
        this.fragment = myUploadVideoFragment;
    }

    @Override
    public void onError(String errorMsg) {
        fragment.showToast(errorMsg);
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        if (ResponseChecker.isSuccess(response)) {
            fragment.onRequestStart();
        }
    }
}
