/*
 * Receives the server reply for a public complaint sent by PublicComplaintSubmitDialogListener,
 * and reaches the activity through that listener's activity field. On success it shows a toast,
 * returns result code 123 to the caller and closes the screen. On failure it shows a toast and
 * calls restoreImages so the user can try again.
 */
package com.valrara.beautiful.activity;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.ResponseChecker;

import java.util.Map;

import org.json.JSONObject;

class ComplaintSubmitResponseListener implements ResponseListener {
    final PublicComplaintSubmitDialogListener submitListener;

    ComplaintSubmitResponseListener(PublicComplaintSubmitDialogListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> request) {
        boolean isSuccess = ResponseChecker.isSuccess(response);
        if (isSuccess) {
            ToastUtils.showText(submitListener.activity,
                    "提交成功");
            submitListener.activity.setResult(123);
            submitListener.activity.finish();
        } else {
            ToastUtils.showText(submitListener.activity,
                    "提交失败");
            // The dialog's positive button and onError make the same restoreImages call.
            submitListener.activity.restoreImages();
        }
    }

    /**
     * On a network error the screen stays open with its pictures back in the grid.
     */
    @Override
    public void onError(String error) {
        submitListener.activity.restoreImages();
    }
}
