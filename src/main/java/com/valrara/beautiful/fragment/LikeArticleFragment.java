package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.R;
import com.valrara.beautiful.activity.ArticleDetailActivity;
import com.valrara.beautiful.adapter.LikedArticleAdapter;
import com.valrara.beautiful.provider.BeautifulContract;
import com.valrara.beautiful.account.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeArticleFragment extends BaseCursorListFragment {

	/**
	 * 创建fragment
	 */
	public static BaseCursorListFragment newInstance() {
		BaseCursorListFragment fragment = newInstance(4, String.valueOf(4),
				R.layout.base_fragment_item_layout1, new LikeArticleFragment());
		return fragment;
	}

	@Override
	protected void initContentView(LayoutInflater inflater, View contentView) {

	}

	@Override
	protected boolean handleResponse(JSONObject result) {
		JSONObject jsonObject = result.optJSONObject("result");
		try {
			if (jsonObject.getInt("code") == 0) {
				JSONObject data = result.optJSONObject("data");
				JSONArray rows = data.optJSONArray("rows");
				int size = rows != null ? rows.length() : 0;
				if (rows != null) {
					ContentResolver resolver = hostActivity.getContentResolver();
					ContentValues[] cvs = new ContentValues[size];
					if (size <= 0) {
						if (pageNo == 1) {
							hostActivity.getContentResolver().delete(BeautifulContract.ForumListTable.CONTENT_URI, "type =? ", new String[]{"1"});
							onNoCacheData();
						}
					} else {
						for (int j = 0; j < size; j++) {
							JSONObject item = rows.optJSONObject(j);
							ContentValues cv = new ContentValues();

							try {
								cv.put("forum_id", item.optString("id"));
								cv.put("title", item.optString("title"));
								cv.put("web_url", item.optString("url"));
								cv.put("like_number", item.optString("like_size"));
								cv.put("view_number", item.optString("view_size"));
								cv.put("url", item.optString("icon"));
								cv.put("category_id", item.optString("category_id"));
								cv.put("created_at", item.optString("created_at"));
								cv.put("type", "1");
								if (j == 0 && pageNo == 1) {
									cv.put("first_page", true);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							cvs[j] = cv;
						}

						if (resolver != null) {
							int count = resolver.bulkInsert(BeautifulContract.ForumListTable.CONTENT_URI, cvs);
							return count > 0;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected boolean shouldRequest(boolean useCacheOnly, boolean pullRefresh, long previousScrollRestoreId) {
		return true;
	}

	@Override
	protected BaseListAdapter createAdapter2() {
		return new LikedArticleAdapter(hostActivity, null);
	}

	@Override
	protected void onRequestStart() {

		Map<String, String> postData = new HashMap<String, String>();
		postData.put("token", UserManager.getToken());
		postData.put("page", String.valueOf(pageNo));
		postData.put("size", String.valueOf(20));

		ResponseChecker.getRequest(hostActivity,
				"https://app.example/beauty/api/v1/article/list_liked_article", postData, requestCallback, false);
	}

	@Override
	protected android.support.v4.content.Loader<Cursor> createLoader(int id, Bundle args) {
		return new android.support.v4.content.CursorLoader(hostActivity, BeautifulContract.ForumListTable.CONTENT_URI, null,
				"type=? ", new String[]{"1"}, null);
	}

	@Override
	protected void onCursorItemClick(Cursor cursor) {
		if (cursor != null) {
			String articleId = cursor.getString(cursor.getColumnIndex("forum_id"));
			String url = cursor.getString(cursor.getColumnIndex("web_url"));
			String share_url = cursor.getString(cursor.getColumnIndex("web_url"));
			String view_number = cursor.getString(cursor.getColumnIndex("view_number"));
			int like_number = cursor.getInt(cursor.getColumnIndex("like_number"));
			String image = cursor.getString(cursor.getColumnIndex("url"));
			int category_id = cursor.getInt(cursor.getColumnIndex("category_id"));
			String title = cursor.getString(cursor.getColumnIndex("title"));

			if (category_id == 0) {
				url = "http://app.example/beauty/static/article_activity/article.html";
				if (!TextUtils.isEmpty(articleId)) {
					share_url = "http://app.example/beauty/static/article_activity/article.html" + "?article_id=" + articleId + "&token=share";
					url = "https://app.example/beauty/static/article_activity/article.html" + "?article_id=" + articleId + "&token=" + UserManager.getToken();
				}
			}

			hostActivity.startActivity(new Intent(hostActivity, ArticleDetailActivity.class)
					.putExtra("article_id", articleId)
					.putExtra("article_title", title)
					.putExtra("url", url)
					.putExtra("share_url", share_url)
					.putExtra("view_number", view_number).putExtra("like_number", like_number)
					.putExtra("image", image));
		}
	}
	
	@Override
	protected void onNoCacheData() {
		if(emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setState(EmptyView.State.NO_DATA, "你还没有点赞过噢", R.drawable.empty_view_no_result);
		}
	}
}
