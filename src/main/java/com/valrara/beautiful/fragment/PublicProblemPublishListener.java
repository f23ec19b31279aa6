/*
 * Handles the reply to publishing a topic. Success shows a toast and closes the host activity. A
 * rejected reply or a transport error restores the fragment's images so the post can be sent
 * again.
 */
package com.valrara.beautiful.fragment;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.ResponseChecker;

import java.util.Map;

import org.json.JSONObject;

class PublicProblemPublishListener implements ResponseListener {

    final PublicProblemFragment fragment;

    PublicProblemPublishListener(PublicProblemFragment publicProblemFragment) {
        this.fragment = publicProblemFragment;
    }

    @Override
    public void onError(String errorMsg) {
        // A transport error shows no message, only the restore.
        fragment.restoreImages();
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        // A refused post keeps the screen open with what was typed.
        if (!ResponseChecker.isSuccess(response)) {
            ToastUtils.showText(fragment.hostActivity, "发布失败");
            fragment.restoreImages();
            return;
        }
        ToastUtils.showText(fragment.hostActivity, "发布成功");
        fragment.hostActivity.finish();
    }
}
