package com.valrara.beautiful.fragment;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

class PublicProblemPublishListener implements ResponseListener {

    final PublicProblemFragment fragment;

    PublicProblemPublishListener(PublicProblemFragment publicProblemFragment) {
        this.fragment = publicProblemFragment;
    }

    @Override
    public void onError(String errorMsg) {

    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        // Every response counts as success, including error bodies: the success toast is shown and
        // the screen closes.
        ToastUtils.showText(fragment.hostActivity, "发布成功");
        fragment.hostActivity.finish();
    }
}
