/*
 * Handles the server reply to a like or dislike sent by ComplaintAdapter. On success it works out
 * the new vote state and counts from the request parameters and writes them to the complaint's row
 * through the content resolver. Otherwise it shows the server's message.
 */
package com.valrara.beautiful.adapter;

import android.content.ContentValues;
import android.text.TextUtils;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.provider.BeautifulContract;

import java.util.Map;

import org.json.JSONObject;

class VoteResponseListener implements ResponseListener {
	final ComplaintAdapter owner;

	VoteResponseListener(ComplaintAdapter context) {
		this.owner = context;
	}

	@Override
	public void onResponse(JSONObject response, Map<String, String> params) {
		JSONObject resultJson = response.optJSONObject("result");
		String code = resultJson.optString("code");
		// A result code of "0" means success; any other code shows the result's message.
		if (TextUtils.equals(code, "0")) {
			String state = params.get("state");
			String topicId = params.get("topic_id");
			String likeNumber = params.get("like_number");
			String dislikeNumber = params.get("dislike_number");
			String oldState = params.get("old_state");
			ContentValues values = new ContentValues(3);
			// ComplaintAdapter.vote never sends the same state as the old one, so an old state of
			// 1 here means a switch to dislike. Any old state other than 0 or 1 is handled as a
			// switch to like.
			if (TextUtils.equals(oldState, "0")) { // 原本没有顶踩
				if (TextUtils.equals(state, "1")) { // 本次要顶
					ToastUtils.showText(owner.context, "顶一下");
					values.put("like_state", "1");
					values.put("like_number", String.valueOf(CommonUtils.parseInt(likeNumber) + 1));
				} else { // 本次要踩
					ToastUtils.showText(owner.context, "踩一下");
					values.put("dislike_number", String.valueOf(CommonUtils.parseInt(dislikeNumber) + 1));
					values.put("like_state", "-1");
				}
			} else if (TextUtils.equals(oldState, "1")) { // 原本顶
				ToastUtils.showText(owner.context, "踩一下");
				// For example, 10 likes and 3 dislikes become 9 and 4, with state -1.
				values.put("like_number", String.valueOf(CommonUtils.parseInt(likeNumber) - 1));
				values.put("dislike_number", String.valueOf(CommonUtils.parseInt(dislikeNumber) + 1));
				values.put("like_state", "-1");
			} else {// 原本踩
				ToastUtils.showText(owner.context, "顶一下");
				values.put("like_number", String.valueOf(CommonUtils.parseInt(likeNumber) + 1));
				values.put("dislike_number", String.valueOf(CommonUtils.parseInt(dislikeNumber) - 1));
				values.put("like_state", "1");
			}
			// Only the row whose complain_id equals the topic id is updated, with at most three
			// values.
			BeautifulApp.instance.getContentResolver().update(BeautifulContract.ComplaintListTable.CONTENT_URI, values, "complain_id=?",
					new String[] { topicId });
		} else {
			String message = resultJson.optString("message");
			ToastUtils.showText(owner.context, message);
		}
	}

	@Override
	public void onError(String errText) {
		
	}
}
