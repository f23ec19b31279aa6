/*
 * Fills ResultActivity with up to three test results from a server reply. On success, the length
 * of the rows array decides how many of the three description layouts are visible. Each of the
 * first three rows then sets the matching conclusion and title texts. A non-empty result also
 * stores a per-user true flag in SharedPrefs.
 */
package com.valrara.beautiful.activity;

import android.view.View;

import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common2.SharedPrefs;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class ResultResponseListener implements ResponseListener {
    final ResultActivity activity;

    ResultResponseListener(ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> request) {
        boolean isSuccess = ResponseChecker.isSuccess(response);
        if (isSuccess) {
            // data and rows are read without null checks, so a success reply without them throws
            // out of this method.
            JSONArray array = response.optJSONObject("data")
                    .optJSONArray("rows");
            int length = array.length();
            // A length above 3 matches no case and leaves visibility as it was, while the loop
            // below still fills the first three slots.
            switch (length) {
                case 0:
                    activity.desc1Layout.setVisibility(View.GONE);
                    activity.desc2Layout.setVisibility(View.GONE);
                    activity.desc3Layout.setVisibility(View.GONE);
                    break;
                case 1:
                    activity.desc1Layout.setVisibility(View.VISIBLE);
                    activity.desc2Layout.setVisibility(View.GONE);
                    activity.desc3Layout.setVisibility(View.GONE);
                    break;

                case 2:
                    activity.desc1Layout.setVisibility(View.VISIBLE);
                    activity.desc2Layout.setVisibility(View.VISIBLE);
                    activity.desc3Layout.setVisibility(View.GONE);
                    break;

                case 3:
                    activity.desc1Layout.setVisibility(View.VISIBLE);
                    activity.desc2Layout.setVisibility(View.VISIBLE);
                    activity.desc3Layout.setVisibility(View.VISIBLE);
                    break;
            }

            if (length > 0) {
                // The key is "show_test_result" followed by the user id; for example, user 42
                // gives show_test_result42.
                SharedPrefs.putBooleanValue(
                        BeautifulApp.instance, "show_test_result"
                                + UserManager.getUserId(), true);

                // Row i fills slot i+1: row 0 sets desc1Text and title1Text from its conclusion
                // and result. Rows past index 2 are skipped.
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (i == 0) {
                        activity.desc1Text.setText(object
                                .optString("conclusion"));
                        activity.title1Text
                                .setText(object.optString("result"));
                    } else if (i == 1) {
                        activity.desc2Text.setText(object
                                .optString("conclusion"));
                        activity.title2Text
                                .setText(object.optString("result"));
                    } else if (i == 2) {
                        activity.desc3Text.setText(object
                                .optString("conclusion"));
                        activity.title3Text
                                .setText(object.optString("result"));
                    }
                }
            }
        }
    }

    @Override
    public void onError(String error) {
    }
}
