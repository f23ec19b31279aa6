/*
 * Applies the article detail response to its ArticleDetailActivity. When the result code is "0" it
 * reads the like state, like count and title from "data.article", then refreshes the header, plus
 * the view count and like widgets when they exist. The like state and count it leaves are what
 * ArticleLikeCallback later toggles.
 */
package com.valrara.beautiful.activity;

import android.text.TextUtils;

import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.R;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.account.UserManager;

import java.util.Map;

import org.json.JSONObject;

class ArticleDetailLoadCallback implements ResponseListener {
	final ArticleDetailActivity activity;

	ArticleDetailLoadCallback(ArticleDetailActivity act) {
		activity = act;
	}

	@Override
	public void onError(String error) {
	}

	@Override
	public void onResponse(JSONObject response, Map<String, String> headers) {
		if (TextUtils.equals(response.optJSONObject("result").optString("code"), "0")) {

			final JSONObject data = response.optJSONObject("data");
			final JSONObject article = data.optJSONObject("article");
			
			// A logged-in user gets the server's is_like value. A guest falls back to the local
			// "likeArticle"+id flag, the same key ArticleLikeCallback writes after a guest like.
			if (!TextUtils.isEmpty(UserManager.getToken())) {
				activity.likeState = article.optInt("is_like", 0);
			} else {
				activity.likeState = SharedPrefs.getBooleanValue(activity, "likeArticle" + activity.articleId, false) ? 1 : 0;
			}
			
			activity.likeNumber = article.optInt("like_size", 0);
			// When the activity already carries the fixed recommendation header, that header is
			// kept and the server title is stored in the separate title field instead.
			if (!TextUtils.equals(activity.articleTitle, "推荐详情")) {
				activity.articleTitle = article.optString("title");
			} else {
				activity.title = article.optString("title");
			}
			if (!TextUtils.isEmpty(activity.articleTitle))
				activity.setTitleText(activity.articleTitle);
			
			final int viewNum = article.optInt("view_size", 0);
			if (activity.viewNumView != null) {
				// Counts of 10000 and more are capped for display: 9999 shows "9999" and 12000
				// shows "10k+".
				activity.viewNumView.setText((viewNum < 10000) ? String.valueOf(viewNum) : "10k+");
			}
			if (activity.likeIconView != null) {
				activity.likeIconView.setImageResource((activity.likeState == 1) ? R.drawable.icon_liked : R.drawable.icon_unlike);
				activity.likeNumView.setSelected((activity.likeState == 1));
				if (activity.likeNumber < 10000) {
					// Negative counts also fall in this branch and are stored and shown as 0.
					activity.likeNumber = (activity.likeNumber < 0) ? 0 : activity.likeNumber;
					activity.likeNumView.setText(String.valueOf(activity.likeNumber));
				} else {
					activity.likeNumView.setText("10k+");
				}
			}
		}
	}
}
