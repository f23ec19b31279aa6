/*
 * Shows the shared question list: a page of topics is fetched from the server, each topic is
 * written into the problem table with its owner's details and its latest reply, and a CursorLoader
 * reads back the rows tagged with type -1. The base class drives paging through pageNo and
 * pageSize. It calls onRequestStart to fetch, handleResponse to store the reply, and onNoCacheData
 * when the first page comes back empty. Rows written here always carry type -1, the value the
 * loader filters on.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;

import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.adapter.QuestionAnswerListAdapter;
import com.valrara.beautiful.provider.BeautifulContract.ProblemTable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EveryoneQuestionListFragment extends BaseCursorListFragment {
	private QuestionAnswerListAdapter questionAdapter;
	private TopicReloadListener reloadListener;
	private boolean firstResume = true;

	public EveryoneQuestionListFragment() {

	}

	public static BaseCursorListFragment newInstance() {
		// The same number 29 is passed both as an int and as its string form, together with the
		// item layout and a fresh instance.
		return BaseCursorListFragment.newInstance(29, String.valueOf(29), R.layout.base_fragment_item_layout1, new EveryoneQuestionListFragment());
	}

	@Override
	protected Loader<Cursor> createLoader(int id, Bundle bundle) {
		// The selection value -1 matches the type that handleResponse writes into every row, so
		// only rows stored by this list are shown.
		return new CursorLoader(hostActivity, ProblemTable.CONTENT_URI, null, "type =? ", new String[] { String.valueOf(-1) }, null);
	}

	@Override
	protected void onCursorItemClick(Cursor cursor) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reload on every resume except the first one
		if (firstResume == false) {
			// onRequestStart reads pageNo as it currently stands, so a resume fetches whichever
			// page the base class last set.
			onRequestStart();
		} else {
			firstResume = false;
		}
	}

	@Override
	protected void initContentView(LayoutInflater inflater, View view) {
		// The empty view starts hidden and only onNoCacheData shows it again. setRefreshing(false)
		// only turns refreshing off and does not move the list.
		setAutoRefresh(true);
		((ImageView) topView).setImageResource(R.drawable.list_top_new_icon);
		emptyView.setVisibility(View.GONE);
		recyclerView.setClickable(true);
		recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
		setRefreshing(false);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(View itemView, int position) {
		super.onItemClick(itemView, position);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected BaseListAdapter createAdapter2() {
		questionAdapter = new QuestionAnswerListAdapter(hostActivity, null);
		return questionAdapter;
	}

	@Override
	protected boolean handleResponse(JSONObject response) {
		// A result code of 0 is treated as success; any other code stores nothing. The method
		// returns false on every path.
		JSONObject result = response.optJSONObject("result");
		try {
			if (result.getInt("code") == 0) {
				JSONObject data = response.optJSONObject("data");
				JSONArray rows = data.optJSONArray("topics");
				int length = rows.length();
				// An empty first page deletes the cached rows that carry the same user_id and type
				// values written below, then shows the empty view. An empty later page leaves the
				// cache untouched.
				if (length <= 0 && pageNo == 1) {
					hostActivity.getContentResolver().delete(ProblemTable.CONTENT_URI, "user_id =? AND type =? ", new String[] { "", String.valueOf(-1) });
					onNoCacheData();
				} else {
					ContentResolver cr = hostActivity.getContentResolver();
					ContentValues[] cvs = new ContentValues[length];
					JSONObject userJson = data.optJSONObject("users");
					for (int i = 0; i < length; i++) {
						JSONObject item = rows.optJSONObject(i);
						ContentValues cv = new ContentValues();
						// If one field throws, the fields put before it stay in cv, and the
						// partial row is still added to cvs and inserted.
						try {
							cv.put("problem_id", item.optString("id"));
							cv.put("type", String.valueOf(-1));
							// The users object is keyed by user id, so each topic's owner is
							// looked up by the topic's own user_id string.
							JSONObject owner = userJson.optJSONObject(item.optString("user_id"));
							cv.put("user_id", "");
							cv.put("user_header", owner.optString("head_image"));
							cv.put("user_name", owner.optString("nickname"));
							cv.put("created_at", item.optString("created_at"));
							cv.put("title", item.optString("title"));
							cv.put("view_number", item.optString("view_num"));
							cv.put("like_number", item.optString("like_num"));
							JSONObject replyObj = item.optJSONObject("topic_reply");
							cv.put("reply_created_at", replyObj.optString("created_at"));
							String content = replyObj.optString("content");
							// The reply content is itself a JSON string, so it is parsed again and
							// only its text field is stored.
							cv.put("reply_content", new JSONObject(content).optString("text"));
							// Only item 0 of page 1 gets first_page set to true; every other row
							// leaves the column unset.
							if (i == 0 && pageNo == 1) {
								cv.put("first_page", true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						cvs[i] = cv;
					}
					if (cr != null) {
						cr.bulkInsert(ProblemTable.CONTENT_URI, cvs);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onRequestStart() {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("page", String.valueOf(pageNo));
		paramMap.put("size", String.valueOf(pageSize));
		// The page and size values come from the base class, while type is always sent as 1.
		paramMap.put("type", "1");
		ResponseChecker.getRequest(hostActivity, "https://app.example/beauty/api/v1/topic/list_topic", paramMap, requestCallback, false);
	}

	@Override
	protected void onNoCacheData() {
		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setState(EmptyView.State.NO_DATA, "\u6682\u65e0\u5185\u5bb9", R.drawable.empty_view_no_result);
		}
	}

	@Override
	protected boolean shouldRequest(boolean forceRefresh, boolean isLoadMore, long requestCache) {
		// Returning true makes every load hit the network, whatever the cache age or refresh
		// flags.
		return true;
	}

	public interface TopicReloadListener {
		public void onReload();
	}

	@Override
	protected void onPrepareLoad() {
		if (reloadListener != null) {
			reloadListener.onReload();
		}
	}

	/**
	 * Passing true enables refreshing and jumps the list to the top without animation. Passing
	 * false only disables refreshing.
	 */
	public void setRefreshing(boolean enabled) {
		if (enabled) {
			setRefreshEnabled(true);
			setListEnabled(false);
		} else {
			setRefreshEnabled(false);
		}
	}

	/**
	 * Both branches scroll to position 0: true scrolls smoothly, false jumps there at once.
	 * Nothing happens before the recycler view exists.
	 */
	public void setListEnabled(boolean enabled) {
		if (recyclerView != null) {
			if (enabled) {
				recyclerView.smoothScrollToPosition(0);
			} else {
				recyclerView.scrollToPosition(0);
			}
		}
	}
}
