/*
 * Handles the reply to a question post. ResponseChecker.isSuccess chooses between a success toast
 * that also closes PublicQuestionActivity and a failure toast that leaves the screen open for
 * another try.
 */
package com.valrara.beautiful.activity;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.ResponseChecker;

import java.util.Map;

import org.json.JSONObject;

class PublicQuestionSubmitResponseListener implements ResponseListener {
    final PublicQuestionSubmitDialogListener submitListener;

    PublicQuestionSubmitResponseListener(PublicQuestionSubmitDialogListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> request) {
        boolean isSuccess = ResponseChecker.isSuccess(response);
        if (isSuccess) {
            ToastUtils.showText(submitListener.activity,
                    "提交成功");
            submitListener.activity.finish();
        } else {
            ToastUtils.showText(submitListener.activity,
                    "提交失败");
        }
    }

    @Override
    public void onError(String error) {
    }
}
