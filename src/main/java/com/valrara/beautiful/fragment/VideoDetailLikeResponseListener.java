/*
 * Toggles the like state once the server confirms with code "0". State 0 becomes 1, with a toast
 * and the liked icon. Any other state becomes 0, with the unliked icon. Replies with other codes,
 * and errors, change nothing.
 */
package com.valrara.beautiful.fragment;

import android.text.TextUtils;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.R;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common2.SharedPrefs;

import java.util.Map;

import org.json.JSONObject;

class VideoDetailLikeResponseListener implements ResponseListener {
    final VideoDetailFragment fragment;

    VideoDetailLikeResponseListener(VideoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        final JSONObject resultObj = response.optJSONObject("result");
        final String code = resultObj.optString("code");
        if (TextUtils.equals(code, "0")) {
            if (fragment.likeState == 0) {
                fragment.likeState = 1;
                // Without a token, the like is also saved in shared preferences under
                // "likeArticle" plus the video id, as in likeArticle123.
                if (TextUtils.isEmpty(UserManager.getToken())) {
                    SharedPrefs.putBooleanValue(fragment.hostActivity, "likeArticle" + fragment.videoId, true);
                }
                ToastUtils.showText(fragment.hostActivity, "点赞成功");
                if (fragment.rightImage != null) {
                    fragment.rightImage.setImageResource(R.drawable.icon_video_like);
                }
            } else {
                // Only an unlike sets loaded, which makes the back button return result 4.
                fragment.loaded = true;
                fragment.likeState = 0;
                ToastUtils.showText(fragment.hostActivity, "取消成功");
                if (fragment.rightImage != null) {
                    fragment.rightImage.setImageResource(R.drawable.icon_video_unlike);
                }
            }
        }
    }

    @Override
    public void onError(String error) {

    }
}
