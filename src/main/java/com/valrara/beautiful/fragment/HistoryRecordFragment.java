/*
 * Shows the signed-in user's feedback history. Setting up the view first clears is_new on the
 * user's notification rows with system_type 1. onRequestStart then fetches a page of feedback with
 * the user's token, and handleResponse stores each entry in the feedback table. The CursorLoader
 * reads back only rows whose user_id equals UserManager.getUserId(), so stored entries appear only
 * when the server's user_id matches that value.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.adapter.FeedbackAdapter;
import com.valrara.beautiful.provider.BeautifulContract.FeedbackTable;
import com.valrara.beautiful.provider.BeautifulContract.MessageNotifyTable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryRecordFragment extends BaseCursorListFragment {
	private FeedbackAdapter feedbackAdapter;

	public HistoryRecordFragment() {

	}

	public static BaseCursorListFragment newInstance() {
		// The number 6 is passed both as an int and as its string form, together with the item
		// layout and a fresh instance.
		return BaseCursorListFragment.newInstance(6, String.valueOf(6), R.layout.base_fragment_item_layout1, new HistoryRecordFragment());

	}

	@Override
	protected void initContentView(LayoutInflater inflater, View view) {
		markAllRead();
	}

	/**
	 * Sets is_new to 0 on every notification row with system_type 1 for the current user. Any
	 * failure is printed and swallowed, so view setup carries on.
	 */
	private void markAllRead() {
		try {
			ContentValues cv = new ContentValues(1);
			cv.put("is_new", 0);
			hostActivity.getContentResolver().update(MessageNotifyTable.CONTENT_URI, cv, "system_type =? AND userId =? ", new String[] { String.valueOf(1), UserManager.getUserId() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean handleResponse(JSONObject response) {
		JSONObject result = response.optJSONObject("result");
		try {
			// A result code of 0 is treated as success; any other code stores nothing. The method
			// returns false on every path.
			if (result.getInt("code") == 0) {
				JSONObject data = response.optJSONObject("data");
				JSONArray rows = data.optJSONArray("rows");
				if (rows != null) {
					int length = rows.length();
					ContentResolver cr = hostActivity.getContentResolver();
					ContentValues[] cvs = new ContentValues[length];
					if (length <= 0) {
						if (pageNo == 1) {
							// An empty first page deletes every cached feedback row for the
							// current user and shows the empty view. An empty later page leaves
							// the cache as it is.
							hostActivity.getContentResolver().delete(FeedbackTable.CONTENT_URI, "user_id =? ", new String[] { UserManager.getUserId() });
							onNoCacheData();
						}
					} else {
						for (int i = 0; i < length; i++) {
							JSONObject item = rows.optJSONObject(i);
							ContentValues cv = new ContentValues();
							try {
								// The content field holds JSON text, and its trimmed text value
								// becomes problem. If parsing throws, no fields are put, and the
								// empty ContentValues is still placed in cvs.
								JSONObject content = new JSONObject(item.optString("content"));
								if (content != null) {
									cv.put("problem", content.optString("text").trim());
								}
								cv.put("feedback_id", item.optString("id"));
								// user_id comes from the server item, while the loader filters on
								// UserManager.getUserId().
								cv.put("user_id", item.optString("user_id"));
								cv.put("created_at", item.optString("created_at"));
								cv.put("answer", item.optString("reply"));
								cv.put("reply_at", item.optString("reply_at"));
								// Only item 0 of page 1 gets first_page set to true.
								if (i == 0 && pageNo == 1) {
									cv.put("first_page", true);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							cvs[i] = cv;
						}
						if (cr != null) {
							cr.bulkInsert(FeedbackTable.CONTENT_URI, cvs);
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
	protected BaseListAdapter createAdapter2() {
		feedbackAdapter = new FeedbackAdapter(hostActivity, null);
		return feedbackAdapter;
	}

	@Override
	protected Loader<Cursor> createLoader(int loaderID, Bundle bundle) {
		// The filter uses the current user's id, the same value that markAllRead and the
		// empty-page delete use.
		return new CursorLoader(hostActivity, FeedbackTable.CONTENT_URI, null, "user_id =? ", new String[] { UserManager.getUserId() }, null);
	}

	@Override
	protected void onCursorItemClick(Cursor cursor) {
	}

	@Override
	protected void onRequestStart() {
		Map<String, String> paramMap = new HashMap<String, String>();
		// Unlike the other lists, this request sends the user's token along with page and size.
		paramMap.put("token", UserManager.getToken());
		paramMap.put("page", String.valueOf(pageNo));
		paramMap.put("size", String.valueOf(pageSize));
		ResponseChecker.getRequest(hostActivity, "https://app.example/beauty/api/v1/feedback/list_feedback", paramMap, requestCallback, false);
	}

	@Override
	protected void onNoCacheData() {
		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setState(EmptyView.State.NO_DATA, "\u4f60\u8fd8\u6ca1\u6709\u5386\u53f2\u8bb0\u5f55\u54e6", R.drawable.empty_view_no_result);
		}
	}
}
