/*
 * Handles the server's reply to a like or unlike on the question detail page. Result code "0"
 * flips the fragment's likeState and updates the icon, the count colour and the count. Any other
 * code toasts the server's message. The direction of the flip depends on likeState before the
 * reply, the same field QuestionDetailLoadListener set from the loaded topic.
 */
package com.valrara.beautiful.fragment;

import android.text.TextUtils;

import com.valrara.beautiful.R;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common2.SharedPrefs;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

class QuestionLikeToggleListener implements ResponseListener {
    final QuestionDetailFragment fragment;

    QuestionLikeToggleListener(QuestionDetailFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> mExtras) {
        JSONObject resultJson = response.optJSONObject("result");
        String code = resultJson.optString("code");
        if(TextUtils.equals(code, "0")){
            if(fragment.likeState == 0){
                fragment.likeState = 1;
                // Only a user without a token keeps the like locally, under the key
                // QuestionDetailLoadListener reads back when no token exists.
                if(TextUtils.isEmpty(UserManager.getToken()))
                    SharedPrefs.putBooleanValue(fragment.hostActivity, "likeQuestion" + fragment.topicId, true);

                ToastUtils.showText(fragment.hostActivity, "点赞成功");
                // isAdded guards getResources. When the fragment is detached, likeState still
                // changes, but the icon and count stay as they were and viewCount is not bumped.
                if(fragment.likeIcon != null && fragment.isAdded()){
                    fragment.likeIcon.setImageResource(R.drawable.icon_liked);
                    fragment.likeCountText.setTextColor(fragment.getResources().getColor(R.color.color_default_text_red));
                    fragment.viewCount++;
                    fragment.likeCountText.setText(String.valueOf(fragment.viewCount));
                }

            }else{
                // likeLoading is set only on unlike, which makes QuestionDetailCloseListener
                // return result 4 when the page closes.
                fragment.likeLoading = true;
                fragment.likeState = 0;
                ToastUtils.showText(fragment.hostActivity, "取消成功");
                if(fragment.likeIcon != null && fragment.isAdded()){
                    fragment.likeIcon.setImageResource(R.drawable.icon_unlike);
                    fragment.likeCountText.setTextColor(fragment.getResources().getColor(R.color.color_default_text));
                    fragment.viewCount--;
                    fragment.likeCountText.setText(String.valueOf(fragment.viewCount));
                }

            }
        }else{
            String message = resultJson.optString("message");
            ToastUtils.showText(fragment.hostActivity, message);
        }
    }

    @Override
    public void onError(String error) {

    }
}
