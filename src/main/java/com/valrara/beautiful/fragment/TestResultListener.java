/*
 * Fills TestFragment's result area from a results response. When ResponseChecker accepts it and
 * data.rows is non-empty, it shows toolbarRightText and saves a per-user show_test_result flag.
 * For each row with group_id 1, 2 or 3, it sets that group's title view to a labelled result and
 * stores the result and conclusion in the matching title and content fields.
 */
package com.valrara.beautiful.fragment;

import android.view.View;

import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.account.UserManager;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class TestResultListener implements ResponseListener {
    final TestFragment fragment;

    TestResultListener(TestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> requestmap) {
        if (ResponseChecker.isSuccess(json)) {
            JSONObject objectdata = json.optJSONObject("data");
            JSONArray arr = objectdata.optJSONArray("rows");
            int length = arr.length();
            // An empty rows array leaves the toolbar text, the flag and every group untouched.
            if (length > 0) {
                this.fragment.toolbarRightText.setVisibility(View.VISIBLE);
                // The key joins the prefix and the user id, so user 42 gets show_test_result42 and
                // each account keeps its own flag.
                SharedPrefs.putBooleanValue(BeautifulApp.instance, "show_test_result" + UserManager.getUserId(), true);
                for (int i = 0; i < length; i++) {
                    JSONObject status = arr.optJSONObject(i);
                    // A missing group_id counts as 0, so that row is skipped, as are rows with any
                    // other id; when two rows share a group, the later one wins.
                    if (status.optInt("group_id", 0) == 1) {
                        // The view shows the result after a fixed label, while title1 keeps the
                        // bare result without it.
                        StringBuilder sb = new StringBuilder();
                        sb.append("最终测试结果为：");
                        sb.append(status.optString("result"));
                        this.fragment.titleView1.setText(sb.toString());
                        this.fragment.title1 = status.optString("result");
                        this.fragment.content1 = status.optString("conclusion");
                    } else if (status.optInt("group_id", 0) == 2) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("最终测试结果为：");
                        sb2.append(status.optString("result"));
                        this.fragment.titleView2.setText(sb2.toString());
                        this.fragment.title2 = status.optString("result");
                        this.fragment.content2 = status.optString("conclusion");
                    } else if (status.optInt("group_id", 0) == 3) {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("最终测试结果为：");
                        sb3.append(status.optString("result"));
                        this.fragment.titleView3.setText(sb3.toString());
                        this.fragment.title3 = status.optString("result");
                        this.fragment.content3 = status.optString("conclusion");
                    }
                }
            }
        }
    }

    @Override
    public void onError(String msg) {
    }
}
