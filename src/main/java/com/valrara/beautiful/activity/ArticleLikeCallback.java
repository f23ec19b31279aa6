/*
 * Handles the server reply to a like or unlike request for the article. On result code "0" it
 * flips the activity's likeState, shows a toast and, when the like widgets exist, adjusts the
 * shared like count, its color and its text. The direction of the flip depends only on likeState
 * at reply time, as left by ArticleDetailLoadCallback or by an earlier reply.
 */
package com.valrara.beautiful.activity;

import android.text.TextUtils;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.R;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.account.UserManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * 美文推荐 点赞回调类
 *
 */
class ArticleLikeCallback implements ResponseListener {
	final ArticleDetailActivity activity;

	ArticleLikeCallback(ArticleDetailActivity act) {
		activity = act;
	}

	@Override
	public void onError(String error) {
	}

	@Override
	public void onResponse(JSONObject response, Map<String, String> headers) {
		
		if (TextUtils.equals(response.optJSONObject("result").optString("code"), "0")) {
			if (activity.likeState == 0) {
				activity.likeState = 1;
				// Guests have no server-side like record, so the like is kept locally under the
				// key ArticleDetailLoadCallback reads.
				if (TextUtils.isEmpty(UserManager.getToken())) {
					SharedPrefs.putBooleanValue(activity, "likeArticle" + activity.articleId, true);
				}
				ToastUtils.showText(activity, "点赞成功");
				if(activity.likeIconView != null) {
					activity.likeIconView.setImageResource(R.drawable.icon_liked);
					// The count only changes when the widgets exist, but likeState changes either
					// way.
					activity.likeNumber++;
					activity.likeNumView.setTextColor(activity.getResources().getColor(R.color.color_default_text_red));

					if (activity.likeNumber < 10000) {
						activity.likeNumView.setText(String.valueOf(activity.likeNumber));
					} else {
						activity.likeNumView.setText("10k+");
					}
				}
			} else {
				// Only the unlike branch sets resultChanged.
				activity.resultChanged = true;
				activity.likeState = 0;
				ToastUtils.showText(activity, "取消成功");
				if(activity.likeIconView != null) {
					activity.likeIconView.setImageResource(R.drawable.icon_unlike);
					activity.likeNumber--;
					activity.likeNumView.setTextColor(activity.getResources().getColor(R.color.color_default_text));
					activity.likeNumView.setText(String.valueOf(activity.likeNumber));

					if (activity.likeNumber < 10000) {
						activity.likeNumView.setText(String.valueOf(activity.likeNumber));
					} else {
						activity.likeNumView.setText("10k+");
					}
				}
			}
		}
	}
}
