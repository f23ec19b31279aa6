/*
 * Copies the fields of data.version from a successful reply onto VersionDownloadActivity before
 * calling checkUpdate, so the update dialog and its listener can read them from the activity.
 */
package com.valrara.beautiful.activity;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.ResponseChecker;

import org.json.JSONObject;

import java.util.Map;

/**
 * 版本检查结果：有新版本时记下版本信息并提示更新，否则提示已是最新版并关闭本页
 */
class VersionResponseListener implements ResponseListener {
    final VersionDownloadActivity activity;

    VersionResponseListener(VersionDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        JSONObject data = response.optJSONObject("data");
        // A failed reply, a missing data object and a missing version object all collapse to null,
        // and each is treated as already up to date.
        JSONObject version = ResponseChecker.isSuccess(response) && data != null ? data.optJSONObject("version") : null;
        if (version == null) {
            ToastUtils.showText(activity, "已经是最新版");
            activity.finish();
            return;
        }
        activity.latestVersion = version.optString("version");
        activity.downloadUrl = version.optString("url");
        activity.updateMessage = version.optString("description");
        // Only the exact value 1 forces the update; a missing field reads as 0 and leaves the
        // update optional.
        activity.forceUpdate = version.optInt("force_upgrade") == 1;
        activity.checkUpdate();
    }

    @Override
    public void onError(String error) {
        // A network error closes the page silently, with no toast.
        activity.finish();
    }
}
