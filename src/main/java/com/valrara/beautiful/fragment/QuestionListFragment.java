/*
 * Shows a theme's questions in two tabs, newest and hottest, with a header showing the theme name
 * and the asker's name and avatar. Data travels in a loop: onRequestStart asks the server for one
 * page, handleResponse writes each topic as a row in ProblemTable tagged with the tab's type, and
 * the CursorLoader reads rows of that type back for display. The adapter never gets the response
 * directly. The isNewTopicTab flag is shared by all three steps, so a tab click must set it before
 * requesting again and restarting the loader.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.R;
import com.valrara.beautiful.adapter.QuestionAnswerListAdapter;
import com.valrara.beautiful.provider.BeautifulContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListFragment extends BaseCursorListFragment {
	private RefreshListener refreshListener;
	private QuestionAnswerListAdapter adapter;
	private QuestionAnswerListAdapter spareAdapter;
	private boolean isNewTopicTab = true;

	private TextView themeText;
	private TextView nameText;
	private ImageView headerImage;
	private String themeName;
	private String userName;
	private String userHead;

	/**
	 * Uses loader id 26 and a fixed item layout. It forwards arguments in attachArguments' order,
	 * avatar and user name first, so swapping them would swap the header's image and name.
	 */
	public static BaseCursorListFragment newInstance(String tagId, String name,String user_name, String user_head) {
		return attachArguments(user_head, user_name, name, 26, tagId, R.layout.base_fragment_item_layout1,
				new QuestionListFragment());
	}

	/**
	 * A null fragment is returned as null without arguments. initContentView reads name, user_name
	 * and user_head from this bundle.
	 */
	public static BaseCursorListFragment attachArguments(String user_head, String user_name, String name, int loaderId,String tagId,
			int layoutResId, BaseCursorListFragment f) {
		if (f != null) {
			Bundle args = new Bundle(3);
			args.putString("tagId", tagId);
			args.putString("name", name);
			args.putString("user_head", user_head);
			args.putString("user_name", user_name);
			args.putInt("load_id", loaderId);
			args.putInt("layoutResId", layoutResId);
			f.setArguments(args);
		}
		return f;
	}

	// type 为 1 表示最新，-1 表示最热
	@Override
	protected Loader<Cursor> createLoader(int id, Bundle args) {
		// Rows are split by the "type" column: "1" for the newest tab, "-1" for the hottest,
		// matching the values written in handleResponse.
		if (isNewTopicTab) {
			return new CursorLoader(hostActivity, BeautifulContract.ProblemTable.CONTENT_URI, null, "type =? ",new String[] { "1" }, null);
		} else {
			return new CursorLoader(hostActivity, BeautifulContract.ProblemTable.CONTENT_URI, null, "type =? ",new String[] { "-1" }, null);
		}
	}
	
	@Override
	protected void onCursorItemClick(Cursor data) {
	}

	@Override
	protected void initContentView(LayoutInflater inflater, View v) {
		themeName = getArguments().getString("name");
		userName = getArguments().getString("user_name");
		userHead = getArguments().getString("user_head");

		setAutoRefresh(true);
		((ImageView) topView).setImageResource(R.drawable.list_top_new_icon);
		emptyView.setVisibility(View.GONE);
		recyclerView.setClickable(true);
		recyclerView.setBackgroundColor(getResources().getColor(R.color.white));

		// The header is inflated without a parent and added to the list, so it sits above the
		// rows.
		View header = inflater.inflate(R.layout.question_list_header, null);
		recyclerView.addHeaderView(header);

		themeText = (TextView) header.findViewById(R.id.tv_theme);
		nameText = (TextView) header.findViewById(R.id.tv_name);
		nameText.setText(userName);
		headerImage = (ImageView) header.findViewById(R.id.iv_header);
		// Until userHead loads, or if it fails, the default header image is shown; dontAnimate
		// skips the fade-in.
		Glide.with(hostActivity).load(userHead).dontAnimate().placeholder(R.drawable.default_header_img).into(headerImage);
		themeText.setText(themeName);
		// Both tab buttons send their clicks to this fragment's onClick.
		header.findViewById(R.id.radio_left).setOnClickListener(this);
		header.findViewById(R.id.radio_right).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.radio_left:
			// Only an actual tab change triggers work; the flag is flipped first because both
			// onRequestStart and the restarted loader read it.
			if (!isNewTopicTab) {
				isNewTopicTab = true;
				// Going back to page 1 makes handleResponse treat the reply as a first page. That
				// lets it clear the old rows or flag the first one.
				pageNo = 1;
				onRequestStart();
				getLoaderManager().restartLoader(loaderId, null, this);
			}
			break;
		case R.id.radio_right:
			if (isNewTopicTab) {
				isNewTopicTab = false;
				pageNo = 1;
				onRequestStart();
				getLoaderManager().restartLoader(loaderId, null, this);
			}
			break;
		}
	}

	@Override
	public void onItemClick(View itemView, int position) {
		super.onItemClick(itemView, position);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears existing menu items before the base class adds its own.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected BaseListAdapter createAdapter2() {
		// Both adapters start without a cursor; only the first is handed to the base list.
		adapter = new QuestionAnswerListAdapter(hostActivity, null);
		spareAdapter = new QuestionAnswerListAdapter(hostActivity, null);
		return adapter;
	}

	@Override
	protected boolean handleResponse(JSONObject json) {
		JSONObject re = json.optJSONObject("result");
		try {
			// Rows are written only when result.code is 0. A missing result object or code ends in
			// the catch at the bottom, and nothing is stored.
			if (re.getInt("code") == 0) {
				JSONObject obj = json.optJSONObject("data");
				JSONArray dataArray = obj.optJSONArray("topics");
				JSONObject usersJson = obj.optJSONObject("users");
				int length = dataArray.length();
				// An empty first page deletes the cached rows for the current tab (matching the
				// user_id value this method writes) and shows the empty state. An empty later
				// page, say page 3 with 0 topics, goes to the else branch instead and bulk-inserts
				// a zero-length array.
				if (length <= 0 && pageNo == 1) {// 没有数据
					// 删除本地数据
					if (isNewTopicTab) {// new的话删除新数据
						hostActivity.getContentResolver().delete(BeautifulContract.ProblemTable.CONTENT_URI, "user_id =? AND type =? ",new String[] { "", "1" });
					} else {// hot的话删除热数据
						hostActivity.getContentResolver().delete(BeautifulContract.ProblemTable.CONTENT_URI, "user_id =? AND type =? ",new String[] { "", "-1" });
					}
					// 显示空状态页面
					onNoCacheData();
				} else {
					ContentResolver contentResolver = hostActivity.getContentResolver();
					ContentValues[] contentValues = new ContentValues[length];
					// Each topic's author is looked up in the users object by the topic's user_id.
					for (int i = 0; i < length; i++) {
						JSONObject itemObj = dataArray.optJSONObject(i);
						ContentValues values = new ContentValues();
						// If one item fails, for example because the user or reply is missing or
						// the reply content is not JSON, the error is printed. That row is still
						// inserted with whatever fields were set before the failure.
						try {
							values.put("problem_id", itemObj.optString("id"));
							values.put("type", isNewTopicTab ? "1" : "-1");
							JSONObject userJson = usersJson.optJSONObject(itemObj.optString("user_id"));
							values.put("user_id", "");
							values.put("user_header", userJson.optString("head_image"));
							values.put("user_name", userJson.optString("nickname"));
							values.put("created_at", itemObj.optString("created_at"));
							values.put("title", itemObj.optString("title"));
							values.put("view_number", itemObj.optString("view_num"));
							values.put("like_number", itemObj.optString("like_num"));
							JSONObject replyObj = itemObj.optJSONObject("topic_reply");
							values.put("reply_created_at", replyObj.optString("created_at"));
							String contentStr = replyObj.optString("content");
							// The reply's content is itself a JSON string; only its text field is
							// stored.
							JSONObject replyJson = new JSONObject(contentStr);
							values.put("reply_content", replyJson.optString("text"));
							
							
							// Only the first row of page 1 carries first_page.
							if (i == 0 && pageNo == 1) {
								values.put("first_page", true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Every slot gets a ContentValues, so the bulk array has no nulls.
						contentValues[i] = values;
					}
					if (contentResolver != null) {
						int rows = contentResolver.bulkInsert(BeautifulContract.ProblemTable.CONTENT_URI, contentValues) ;
						if ( rows > 0){
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Always returns false, whatever was stored.
		return false;
	}

	@Override
	protected void onRequestStart() {
		Map<String, String> map = new HashMap<String, String>();
		// The page number and size come from the base class's paging fields.
		map.put("page", String.valueOf(pageNo));
		map.put("size", String.valueOf(pageSize));
		// The request type follows the tab, "1" newest and "-1" hottest, and theme_id is sent only
		// on the newest tab, so the hottest tab is not filtered by theme.
		map.put("type", isNewTopicTab ? "1" : "-1");
		if (isNewTopicTab) {
			map.put("theme_id", listTag);
		}
		ResponseChecker.getRequest(hostActivity,"https://api.example/api/v1/topic/list_topic", map, requestCallback, false);
	}

	@Override
	protected void onNoCacheData() {
		// The empty view is hidden in initContentView and shown only here.
		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setState(EmptyView.State.NO_DATA, "暂无内容", R.drawable.empty_view_no_result);
		}
	}

	@Override
	protected boolean shouldRequest(boolean flag, boolean isOldest, long created_time) {
		// Always allows a request, whatever the flags or time.
		return true;
	}

	public interface RefreshListener {
		public void onRefresh();
	}

	@Override
	protected void onPrepareLoad() {
		// Notifies the refresh listener before a load, only if one has been set.
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}
}
