/*
 * Fills the fragment's label list from the "labels" array of a successful reply, building one
 * LabelModel per entry from its id and name. Errors and unsuccessful replies leave the current
 * labels as they are.
 */
package com.valrara.beautiful.fragment;

import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.model.LabelModel;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class PublicProblemLabelsListener implements ResponseListener {

    final PublicProblemFragment fragment;

    PublicProblemLabelsListener(PublicProblemFragment publicProblemFragment) {
        this.fragment = publicProblemFragment;
    }

    @Override
    public void onError(String errorMsg) {
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        if (ResponseChecker.isSuccess(response)) {
            JSONObject jo = response.optJSONObject("data");
            JSONArray ja = jo.optJSONArray("labels");
            if (ja != null) {
                int len = ja.length();
                // Cleared only when the array is present, so a repeated reply replaces the labels
                // instead of appending; an empty array leaves the list empty.
                fragment.labels.clear();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        JSONObject jo_label = ja.optJSONObject(i);
                        LabelModel label = new LabelModel();
                        label.id = jo_label.optInt("id");
                        label.name = jo_label.optString("name");
                        fragment.labels.add(label);
                        // Runs inside the loop, so restoreLabels and the redraw happen once per
                        // label added; both are skipped while the list view does not exist yet.
                        if (fragment.labelList != null) {
                            fragment.restoreLabels();
                            fragment.labelList.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
}
