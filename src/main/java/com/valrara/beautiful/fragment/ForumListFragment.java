/*
 * Shows article lists cached in the topic table under topic_type "1" and this fragment's listTag.
 * listTag chooses the endpoint onRequestStart calls, and handleResponse writes each returned
 * article under that same tag, so the CursorLoader only reads this list's rows. Three factories
 * build the arguments: plain, home (adds is_home, which gates the reload listener) and search
 * (adds key_word, which initContentView copies into keyword). Tapping a row opens
 * ArticleDetailActivity with request code 100. A result code of 4 coming back from it refreshes
 * only the tag "15" list.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.ArticleDetailActivity;
import com.valrara.beautiful.adapter.TopicListAdapter;
import com.valrara.beautiful.provider.BeautifulContract.TopicTable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumListFragment extends BaseCursorListFragment {
	private TopicListAdapter topicListAdapter;
	private String keyword;
	private ForumReloadListener reloadListener;
	private boolean isHome;

	public ForumListFragment() {

	}

	public static BaseCursorListFragment newInstance(int tagId) {
		return BaseCursorListFragment.newInstance(tagId, String.valueOf(tagId), R.layout.base_fragment_item_layout1, new ForumListFragment());
	}

	public static BaseCursorListFragment newHomeInstance(int tagId, boolean isHome) {
		ForumListFragment fragment = new ForumListFragment();
		if (fragment != null) {
			// The bundle repeats the tag id as both a string and an int, adds the layout, and adds
			// is_home, which initContentView reads back.
			Bundle bundle = new Bundle(4);
			bundle.putString("tagId", String.valueOf(tagId));
			bundle.putInt("load_id", tagId);
			bundle.putInt("layoutResId", R.layout.base_fragment_item_layout1);
			bundle.putBoolean("is_home", isHome);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	public static BaseCursorListFragment newSearchInstance(int tagId, String keyword) {
		ForumListFragment fragment = new ForumListFragment();
		if (fragment != null) {
			Bundle bundle = new Bundle(4);
			bundle.putString("tagId", String.valueOf(tagId));
			bundle.putInt("load_id", tagId);
			bundle.putInt("layoutResId", R.layout.base_fragment_item_layout1);
			// key_word becomes keyword in initContentView. Without it, tags 16 and 17 send no
			// request from onRequestStart.
			bundle.putString("key_word", keyword);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	protected Loader<Cursor> createLoader(int id, Bundle bundle) {
		// The table is shared by several lists; filtering on topic_type "1" and listTag matches
		// the two values handleResponse writes, which keeps each tag's rows apart.
		return new CursorLoader(hostActivity, TopicTable.CONTENT_URI, null,
				"topic_type=? AND type=? ", new String[] { "1", listTag }, null);
	}

	@Override
	protected void onCursorItemClick(Cursor cursor) {
		if (cursor != null) {
			// url and share_url both start out as the stored web_url and are replaced below only
			// for category 0.
			String topidId = cursor.getString(cursor.getColumnIndex("topic_id"));
			String url = cursor.getString(cursor.getColumnIndex("web_url"));
			String share_url = cursor.getString(cursor.getColumnIndex("web_url"));
			String viewNumber = cursor.getString(cursor.getColumnIndex("view_number"));
			int likeNumber = cursor.getInt(cursor.getColumnIndex("like_number"));
			String image = cursor.getString(cursor.getColumnIndex("url"));
			int categoryId = cursor.getInt(cursor.getColumnIndex("category_id"));
			String title =  cursor.getString(cursor.getColumnIndex("title"));
			// For category 0 the stored link is replaced by the article page. With topic_id "42",
			// url gets article_id=42 plus the user's token, and share_url gets article_id=42 with
			// the fixed token "share". With an empty id, url is the bare page and share_url stays
			// web_url.
			if (categoryId == 0) {
				url = "http://app.example/beauty/static/article_activity/article.html";
				if (!TextUtils.isEmpty(topidId)) {
					share_url = "http://app.example/beauty/static/article_activity/article.html?article_id="+ topidId +"&token=" + "share";
					url = "https://app.example/beauty/static/article_activity/article.html?article_id="+ topidId +"&token=" + UserManager.getToken();
				}
			}
			// Request code 100 is what onActivityResult checks before it refreshes the liked list.
			hostActivity.startActivityForResult(new Intent(hostActivity, ArticleDetailActivity.class)
			.putExtra("article_id", topidId)
			.putExtra("article_title", title)
			.putExtra("url", url).putExtra("share_url", share_url).putExtra("view_number", viewNumber)
			.putExtra("like_number", likeNumber).putExtra("image", image), 100);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void initContentView(LayoutInflater inflater, View view) {
		// A missing is_home reads as false and a missing key_word as null, which is the case for
		// instances built by newInstance.
		isHome = getArguments().getBoolean("is_home");
		setAutoRefresh(true);
		((ImageView) topView).setImageResource(R.drawable.list_top_new_icon);
		keyword = getArguments().getString("key_word");
		emptyView.setVisibility(View.GONE);
		recyclerView.setClickable(true);
		recyclerView.setBackgroundColor(getResources().getColor(R.color.default_list_bg));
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
		topicListAdapter = new TopicListAdapter(hostActivity, null);
		return topicListAdapter;
	}

	@Override
	protected boolean handleResponse(JSONObject response) {
		boolean hasData = false;
		if (ResponseChecker.isSuccess(response)) {
			// The articles are read from data.rows. If rows is absent, nothing is stored and the
			// method returns false.
			JSONArray rows = response.optJSONObject("data").optJSONArray("rows");
			
			if (rows != null) {
				int length = rows.length();
				ContentResolver cr = hostActivity.getContentResolver();
				ContentValues[] cvs = new ContentValues[length];
				// An empty first page removes this tag's cached rows and shows the empty view. An
				// empty later page changes nothing.
				if (length <= 0) {
					if (pageNo == 1) {
						hostActivity.getContentResolver().delete(TopicTable.CONTENT_URI, "topic_type =? AND type =? ", new String[] { "1", listTag });
						onNoCacheData();
					}
				} else {
					for (int i = 0; i < length; i++) {
						JSONObject item = rows.optJSONObject(i);
						ContentValues cv = new ContentValues();
						try {
							cv.put("topic_id", item.optString("id"));
							cv.put("type", listTag);
							cv.put("title", item.optString("title"));
							// The labels are stored as the JSON array's text, and only when the
							// array has at least one entry; otherwise the label column is left
							// unset.
							JSONArray labesArray = item.optJSONArray("labels");
							if (labesArray != null && labesArray.length() > 0) {
								cv.put("label", labesArray.toString());
							}
							cv.put("web_url", item.optString("url"));
							cv.put("view_number", item.optString("view_size"));
							cv.put("like_number", item.optString("like_size"));
							cv.put("url", item.optString("icon"));
							cv.put("created_at", item.optString("created_at"));
							cv.put("category_id", item.optString("category_id"));
							cv.put("topic_type", "1");
							cv.put("vote_num", item.optString("vote_num"));
							
							// Only item 0 of page 1 gets first_page set to true.
							if (i == 0 && pageNo == 1) {
								cv.put("first_page", true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						cvs[i] = cv;
					}
					// The method reports data only when bulkInsert reports at least one inserted
					// row; a missing resolver counts as zero.
					int count = cr != null ? cr.bulkInsert(TopicTable.CONTENT_URI, cvs) : 0;
					if (count > 0) {
						hasData = true;
					}
				}
			}
		}
		return hasData;
	}

	@Override
	protected void onRequestStart() {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("page", String.valueOf(pageNo));
		paramMap.put("size", String.valueOf(pageSize));
		// The endpoint depends on listTag. "15" sends the user's token, "10" sends category_id 1,
		// "16" searches by label and "17" searches by keyword. Both search tags send nothing when
		// keyword is empty, and any other tag sends no request.
		if (TextUtils.equals(String.valueOf(15), listTag)) {
			paramMap.put("token", UserManager.getToken());
			ResponseChecker.getRequest(hostActivity, "https://app.example/beauty/api/v1/article/list_liked_article", paramMap, requestCallback, false);
		} else if(TextUtils.equals(String.valueOf(10), listTag)) {
			paramMap.put("category_id", "1");
			ResponseChecker.getRequest(hostActivity, "https://app.example/beauty/api/v1/article/list_recommended_article", paramMap, requestCallback, false);
		} else if (TextUtils.equals(String.valueOf(16), listTag)) {
			if(!TextUtils.isEmpty(keyword)){
				paramMap.put("type", "1");
				paramMap.put("label", keyword);
				ResponseChecker.getRequest(hostActivity, "https://app.example/beauty/api/v1/search/search_by_label", paramMap, requestCallback, false);
			}
		} else if (TextUtils.equals(String.valueOf(17), listTag)) {
			if (!TextUtils.isEmpty(keyword)) {
				paramMap.put("keyword", keyword);
				paramMap.put("type", "1");
				ResponseChecker.getRequest(hostActivity, "https://app.example/beauty/api/v1/search/search_all", paramMap, requestCallback, false);
			}
		}
	}

	@Override
	protected boolean shouldRequest(boolean forceRefresh, boolean isLoadMore, long requestCache) {
		// Tag "16" always requests. Every other tag falls back to the base class's rule for forced
		// refreshes, load-more and cache age.
		if (TextUtils.equals(String.valueOf(16), listTag)) {
			return true;
		}
		return super.shouldRequest(forceRefresh, isLoadMore, requestCache);
	}

	/**
	 * Stores the key and, if it is not empty, resets pageNo to 1 and calls the keyword search
	 * directly with the same parameters the tag "17" branch builds, whatever listTag is. An empty
	 * key is still stored but sends nothing.
	 */
	public synchronized void search(String key) {
		keyword = key;
		if (!TextUtils.isEmpty(keyword)) {
			pageNo = 1;
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("page", String.valueOf(pageNo));
			paramMap.put("keyword", keyword);
			paramMap.put("type", "1");
			paramMap.put("size", String.valueOf(pageSize));
			ResponseChecker.getRequest(hostActivity, "https://app.example/beauty/api/v1/search/search_all", paramMap, requestCallback, false);
		}
	}

	@Override
	protected void onNoCacheData() {
		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
			// Tag "15" gets its own empty message; every other tag shares the default one.
			emptyView.setState(EmptyView.State.NO_DATA, TextUtils.equals(String.valueOf(15), listTag) ? "\u4f60\u8fd8\u672a\u8d5e\u8fc7\u54e6" : "\u6682\u65e0\u5185\u5bb9",
					R.drawable.empty_view_no_result);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the pair of request 100 and result 4 triggers a reload, and only on the tag "15"
		// list.
		if (requestCode == 100 && resultCode == 4) {
			if(TextUtils.equals(String.valueOf(15), listTag)) {
				refresh();
			}
		}
	}

	public interface ForumReloadListener {
		public void onReload();
	}

	@Override
	protected void onPrepareLoad() {
		// The listener fires only for instances made by newHomeInstance with isHome true, and only
		// after setOnReloadListener has been called.
		if (isHome && reloadListener != null) {
			reloadListener.onReload();
		}
	}

	public void setOnReloadListener(ForumReloadListener listener) {
		this.reloadListener = listener;
	}

	/**
	 * Passing true enables refreshing and jumps to the top through setListEnabled(false). Passing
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
