/*
 * Passes network results to a BaseFragment. A non-null JSON reply goes to onJsonLoaded while the
 * fragment still has a host activity. An error message is shown as a toast.
 */
package com.support.libs.fragment;

import java.util.Map;

import org.json.JSONObject;

import com.support.libs.volley.toolbox.ResponseListener;

class FragmentResponseListener implements ResponseListener {
    final BaseFragment fragment;

    FragmentResponseListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> params) {
        // Replies that arrive after hostActivity is cleared are dropped.
        if (fragment.hostActivity == null) return;
        if (json != null) {
            JSONObject result = json.optJSONObject("result");
            String code = result.optString("code");
            fragment.onJsonLoaded(json);
        }
    }

    @Override
    public void onError(String error) {
        fragment.showToast(error);
    }
}
