/*
 * Handles the reply to a vote on a theme in QuestionListBaseFragment. On result code "0" it
 * toasts, picks the side from the request extra "state", disables that side's button, bumps its
 * count and redraws the progress. Other codes are silent, and network errors go to the fragment's
 * showToast.
 */
package com.valrara.beautiful.fragment;

import android.text.TextUtils;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

class QuestionVoteResponseListener implements ResponseListener {
    final QuestionListBaseFragment fragment;

    QuestionVoteResponseListener(QuestionListBaseFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> mExtras) {
        // A null host activity means the fragment is gone, so nothing is touched.
        if(fragment.hostActivity == null || response == null) return;
        try {
            JSONObject result = response.optJSONObject("result");
            String code = result.optString("code");
            if(TextUtils.equals(code, "0")){
                ToastUtils.showText(fragment.hostActivity, "投票成功!");

                // A state of "0" counts as a negative vote on the left button. Any other value,
                // including a missing one, counts as positive on the right.
                if(TextUtils.equals(mExtras.get("state"), "0")){
                    fragment.leftButton.setEnabled(false);
                    fragment.voteState = 0;
                    fragment.negativeCount++;
                }else{
                    fragment.positiveCount++;
                    fragment.voteState = 1;
                    fragment.rightButton.setEnabled(false);
                }
                fragment.updateProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        fragment.showToast(error);
    }
}
