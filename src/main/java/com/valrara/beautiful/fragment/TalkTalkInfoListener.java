/*
 * Loads TalkTalkFragment's header info. On result code "0" it stores data.name and data.head_image
 * in leftContent and rightContent, and the nested theme's id and theme_name in leftTitle and
 * rightTitle, then calls setupViewPager. Errors become a toast.
 */
package com.valrara.beautiful.fragment;

import com.support.libs.volley.toolbox.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

class TalkTalkInfoListener implements ResponseListener {
    final TalkTalkFragment fragment;

    TalkTalkInfoListener(TalkTalkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> requestmap) {
        if (fragment.hostActivity == null || json == null) {
            return;
        }
        // A missing result, data or theme object throws inside the try and is only logged, so
        // setupViewPager is not called.
        try {
            JSONObject resultObj = json.optJSONObject("result");
            String code = resultObj.optString("code");
            if ("0".equals(code)) {
                JSONObject dataObj = json.optJSONObject("data");
                fragment.leftContent = dataObj.optString("name");
                fragment.rightContent = dataObj.optString("head_image");
                JSONObject create = dataObj.optJSONObject("theme");
                fragment.leftTitle = create.optString("id");
                fragment.rightTitle = create.optString("theme_name");
                // setupViewPager is called last, after all four fields hold the new values.
                fragment.setupViewPager();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String s) {
        fragment.showToast(s);
    }
}
