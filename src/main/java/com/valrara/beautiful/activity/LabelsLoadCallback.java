/*
 * Fills the upload screen's label list from a successful response's "data.labels" array, turning
 * each entry into a LabelModel with its id and name.
 */
package com.valrara.beautiful.activity;

import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.model.LabelModel;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传视频获取标签回调类
 *
 */
class LabelsLoadCallback implements ResponseListener {
	final VideoUploadDetailActivity activity;

	LabelsLoadCallback(VideoUploadDetailActivity act) {
		activity = act;
	}

	@Override
	public void onError(String error) {
	}

	@Override
	public void onResponse(JSONObject response, Map<String, String> headers) {
		if (ResponseChecker.isSuccess(response)) {
			final JSONArray labels = response.optJSONObject("data").optJSONArray("labels");
			final int N = (labels != null) ? labels.length() : 0;
			// A missing array leaves the current labels untouched, while a present one replaces
			// them.
			if (labels != null) {
				activity.labelItems.clear();
				if (N > 0) {
					for (int i = 0; i < N; i++) {
						final JSONObject label = labels.optJSONObject(i);
						final LabelModel item = new LabelModel();
						item.id = label.optInt("id");
						item.name = label.optString("name");
						activity.labelItems.add(item);
						// The adapter is refreshed after each added label, and only when the list
						// view exists.
						if (activity.labelList != null)
							activity.labelList.getAdapter().notifyDataSetChanged();
					}
				}
			}
		}

	}
}
