/*
 * Handles the reply after TestActivity submits answers. On success it shows a toast and opens
 * FinalResultActivity with the group id and resultArray as a string. It adds title and desc from
 * data.rows when that object exists, then closes the test. On failure it shows a toast and stays.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.ResponseChecker;

import java.util.Map;

import org.json.JSONObject;

class TestResultResponseListener implements ResponseListener {
    final TestActivity activity;

    TestResultResponseListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> request) {
        boolean isSuccess = ResponseChecker.isSuccess(response);
        if (isSuccess) {
            try {
                ToastUtils.showText(activity, "提交成功");
                // rows is read as an object here. A reply without data throws, the catch below
                // logs it, and the test stays open after the success toast.
                JSONObject object = response.optJSONObject("data").optJSONObject("rows");
                if (object != null) {
                    String conclusion = object.optString("conclusion");
                    String result = object.optString("result");
                    activity.startActivity(new Intent(activity,
                            FinalResultActivity.class).putExtra(
                            "group_id", activity.groupId).putExtra("title",
                            result).putExtra("desc", conclusion).putExtra(
                            "result", activity.resultArray.toString()));
                } else {
                    activity.startActivity(new Intent(activity,
                            FinalResultActivity.class).putExtra(
                            "group_id", activity.groupId).putExtra(
                            "result", activity.resultArray.toString()));
                }

                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showText(activity, "网络繁忙，稍后再试！");
        }
    }

    @Override
    public void onError(String error) {
    }
}
