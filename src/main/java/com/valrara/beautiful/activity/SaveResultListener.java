/*
 * Handles the reply to saving a final result. On success it shows a toast, opens ResultActivity
 * and finishes FinalResultActivity; on failure it only shows a toast.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;

import com.valrara.beautiful.ResponseChecker;

import java.util.Map;

import org.json.JSONObject;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;

class SaveResultListener implements ResponseListener {

    final FinalResultActivity activity;

    SaveResultListener(FinalResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject jsonObject, Map<String, String> headers) {
        if (ResponseChecker.isSuccess(jsonObject)) {
            ToastUtils.showText(activity, "保存成功");

            activity.startActivity(new Intent(activity, ResultActivity.class));
            // Finishing after starting the next screen removes the saving screen from the back
            // stack, so Back from ResultActivity skips it.
            activity.finish();
        } else {
            ToastUtils.showText(activity, "保存失败");
        }
    }

    @Override
    public void onError(String s) {

    }
}
