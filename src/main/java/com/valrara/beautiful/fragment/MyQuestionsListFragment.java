package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.utils.ToastUtils;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.PublicProblemActivity;
import com.valrara.beautiful.activity.QuestionDetailActivity;
import com.valrara.beautiful.adapter.QuestionAdapter;
import com.valrara.beautiful.provider.BeautifulContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的提问
 */
public class MyQuestionsListFragment extends BaseCursorListFragment {

	/**
	 * Builds the fragment through the base factory with 9 as both arguments; the string "9"
	 * becomes the listTag that the queries use as the type.
	 */
	public static BaseCursorListFragment newInstance() {
		MyQuestionsListFragment fragment = new MyQuestionsListFragment();
		return newInstance(9,
				String.valueOf(9),
				R.layout.base_fragment_item_layout1, fragment);
	}

	/**
	 * Turns on auto refresh, sets the top icon (topView must be an ImageView) and gives the list a
	 * white background.
	 */
	@Override
	protected void initContentView(LayoutInflater mInflater, View contentView) {
		setAutoRefresh(true);
		((ImageView) topView).setImageResource(R.drawable.list_top_new_icon);
		recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
	}

	@Override
	protected void onRequestStart() {
		// When no user is logged in, no request is made here, so the list shows only what the
		// table already holds.
		if (UserManager.getCurrentUser().isLogin()) {
			Map<String, String> params = new HashMap<>();
			params.put("page", String.valueOf(pageNo));
			params.put("size", String.valueOf(pageSize));
			params.put("token", UserManager.getToken());

			String url = "https://api.example/beauty/api/v1/topic/list_topic";
			ResponseChecker.getRequest(hostActivity, url, params, requestCallback, false);
		}
	}

	/**
	 * Returns false on every path, whether or not rows were written, so the base class never sees
	 * this response as a success.
	 */
	@Override
	protected boolean handleResponse(JSONObject json) {
		if (ResponseChecker.isSuccess(json)) {
			JSONObject data = json.optJSONObject("data");
			JSONArray jsonArray = data.optJSONArray("topics");
			int size = jsonArray.length();
			// There are three cases: an empty first page deletes this user's rows for listTag and
			// shows the empty view; an empty later page only shows a toast and leaves the cache
			// alone; a non-empty page is inserted.
			if (size <= 0 && pageNo == 1) {
				hostActivity.getContentResolver().delete(BeautifulContract.ProblemTable.CONTENT_URI, "user_id =? AND type =? ",
						new String[]{UserManager.getUserId(), listTag});
				onNoCacheData();
			} else if (size <= 0 && pageNo > 1) {
				ToastUtils.showText(hostActivity, "没有更多了");
			} else {
				ContentResolver resolver = hostActivity.getContentResolver();
				ContentValues[] values = new ContentValues[size];
				for (int i = 0; i < size; i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					ContentValues contentValue = new ContentValues();
					try {
						contentValue.put("user_id", UserManager.getUserId());
						// Avatar and nickname come from the current user, because every topic in
						// this list was asked by that user.
						contentValue.put("user_header", UserManager.getCurrentUser().headImage);
						contentValue.put("user_name", UserManager.getCurrentUser().nickname);
						contentValue.put("problem_id", jsonObject.optString("id"));
						contentValue.put("status", jsonObject.optString("status"));
						contentValue.put("user_id", UserManager.getUserId());
						contentValue.put("created_at", jsonObject.optString("created_at"));
						contentValue.put("title", jsonObject.optString("title"));
						contentValue.put("view_number", jsonObject.optString("view_num"));
						contentValue.put("like_number", jsonObject.optString("like_num"));
						// The reply's "content" field is itself a JSON string whose "text" is
						// stored. For example, "{\"text\":\"ok\"}" stores "ok". Invalid JSON
						// throws into the catch below, leaving type and first_page unset for that
						// row.
						JSONObject answer = jsonObject.optJSONObject("topic_reply");
						if (answer != null) {
							contentValue.put("reply_created_at", answer.optString("created_at"));
							String reply_content = answer.optString("content");
							String content = new JSONObject(reply_content).optString("text");
							contentValue.put("reply_content", content);
						}
						// The type is the fragment's listTag, which keeps these rows apart from
						// other lists that share ProblemTable.
						contentValue.put("type", listTag);

						if (i == 0 && pageNo == 1) {
							contentValue.put("first_page", true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					values[i] = contentValue;
				}

				// The inserted count is read but does not change the return value.
				if (resolver != null) {
					int count = resolver.bulkInsert(BeautifulContract.ProblemTable.CONTENT_URI, values);
					if (count > 0) {
					}
				}
			}
		}
		return false;
	}

	@Override
	protected Loader<Cursor> createLoader(int id, Bundle args) {
		// Filters by the current user id and listTag, matching what handleResponse writes and the
		// page-1 delete removes.
		return new CursorLoader(hostActivity, BeautifulContract.ProblemTable.CONTENT_URI, null, "user_id=? AND type =? ", new String[]{UserManager.getUserId(), listTag}, null);
	}

	@Override
	protected BaseListAdapter createAdapter2() {
		return new QuestionAdapter(hostActivity, null);
	}

	/**
	 * A row with status 2 opens PublicProblemActivity with its title, topic id, three image URLs
	 * and labels. Any other status opens QuestionDetailActivity with only the topic id.
	 */
	@Override
	protected void onCursorItemClick(Cursor cursor) {
		if (cursor != null) {
			final String id = cursor.getString(cursor.getColumnIndex("problem_id"));
			final int status = cursor.getInt(cursor.getColumnIndex("status"));

			if (status == 2) {
				final String title = cursor.getString(cursor.getColumnIndex("title"));
				final String image_url_1 = cursor.getString(cursor.getColumnIndex("image_url_1"));
				final String image_url_2 = cursor.getString(cursor.getColumnIndex("image_url_2"));
				final String image_url_3 = cursor.getString(cursor.getColumnIndex("image_url_3"));
				final String labels = cursor.getString(cursor.getColumnIndex("label"));
				Intent intent = new Intent(hostActivity, PublicProblemActivity.class);
				intent.putExtra("title", title).putExtra("topic_id", id);
				intent.putExtra("image_1", image_url_1)
						.putExtra("image_2", image_url_2)
						.putExtra("image_3", image_url_3)
						.putExtra("labels", labels);
				startActivity(intent);
			} else {
				Intent intent = new Intent(hostActivity, QuestionDetailActivity.class);
				intent.putExtra("topic_id", id);
				startActivity(intent);
			}
		}
	}

	/**
	 * Shows the empty view with the no-questions message when it exists.
	 */
	@Override
	protected void onNoCacheData() {
		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setState(EmptyView.State.NO_DATA, "没有提问", R.drawable.empty_view_no_result);
		}
	}
}
