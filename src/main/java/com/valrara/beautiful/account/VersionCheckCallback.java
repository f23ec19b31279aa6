/*
 * Handles the version-check reply. A non-zero result code is ignored. A missing version object
 * shows the up-to-date toast unless silent. A present one stores the name, URL, description and
 * force flag in VersionUpdater and asks it to prompt.
 */
package com.valrara.beautiful.account;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

final class VersionCheckCallback implements ResponseListener {
    @Override
    public void onError(String errorMsg) {
    }

    @Override
    public void onResponse(final JSONObject json, Map<String, String> headers) {
        try {
            if (json == null || !"0".equals(json.optJSONObject("result").optString("code"))) {
                return;
            }

            JSONObject value = json.optJSONObject("data").optJSONObject("version");
            if (value == null) {
                if (!VersionUpdater.silent_)
                    ToastUtils.showText(VersionUpdater.activity_, "已经是最新版");
            } else {
                VersionUpdater.versionName = value.optString("version");
                VersionUpdater.apkUrl = value.optString("url");
                VersionUpdater.description = value.optString("description");
                // Only a force_upgrade of exactly 1 forces the upgrade. A missing field reads as
                // 0, so it does not force one.
                VersionUpdater.forceUpgrade = (value.optInt("force_upgrade") == 1);
                VersionUpdater.promptUpdateIfNewer();
            }
        } catch (Exception e) {
            // Any exception while reading the reply ends the same way as having no newer version.
            if (!VersionUpdater.silent_)
                ToastUtils.showText(VersionUpdater.activity_, "已经是最新版");
            e.printStackTrace();
        }
    }
}
