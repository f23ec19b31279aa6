/*
 * Applies the sign-shop info response to SignShopFragment. The gold count goes to pointView and to
 * the current user's coin total, and a positive video count changes the upload prompt texts.
 * Responses that ResponseChecker rejects, and errors, change nothing.
 */
package com.valrara.beautiful.fragment;

import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common.CommonUtils;

import java.util.Map;

import org.json.JSONObject;

class SignShopInfoListener implements ResponseListener {
    final SignShopFragment fragment;

    SignShopInfoListener(SignShopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> requestmap) {
        if (ResponseChecker.isSuccess(json)) {
            String data = json.optString("data");
            try {
                // data arrives as a JSON string and is parsed a second time; malformed text throws
                // here and is only logged, which skips both updates.
                JSONObject info = new JSONObject(data);
                String gold = info.optString("gold_count");
                int videoCount = info.optInt("video_count");
                // While pointView is null the user's coins are not updated either.
                if (fragment.pointView != null) {
                    fragment.pointView.setText(gold);
                    UserManager.getCurrentUser().coins = CommonUtils.parseInt(gold);
                    // Rows bound before the count arrived are bound again with it.
                    fragment.adapter2.notifyDataSetChanged();
                }
                // A count of 0, or a missing video_count (optInt then gives 0), keeps the default
                // prompt texts.
                if (videoCount > 0 && fragment.uploadView != null && fragment.numberView != null) {
                    fragment.uploadView.setText("点击继续上传");
                    fragment.numberView.setText("您已上传了" + videoCount + "个视频，");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String s) {
    }
}
