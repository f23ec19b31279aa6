/*
 * Shows a paged list of articles that is cached in the topic table, with a banner and two shortcut
 * entries in a list header. onRequestStart picks an endpoint from listTag and the search keyword.
 * handleResponse writes each returned row into the provider under topic_type 2 and type listTag.
 * createLoader queries that same selection, so the list is refreshed through the provider and not
 * from the response directly. initContentView reads the arguments set by newInstance and also
 * uploads any locally stored exception records. Item clicks open the detail screen with request
 * code 100, and onActivityResult uses that code to reload the liked list.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.utils.ToastUtils;
import com.support.libs.widgets.EmptyView;
import com.support.libs.widgets.MyImageSwitcher;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.ArticleDetailActivity;
import com.valrara.beautiful.activity.RankListActivity;
import com.valrara.beautiful.activity.TestMenuActivity;
import com.valrara.beautiful.adapter.NewCaseAdapter;
import com.valrara.beautiful.provider.BeautifulContract;
import com.valrara.beautiful.widget.BannerManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaseListNewFragment extends BaseCursorListFragment {

	/**
	 * Read from "is_home". The keyword factory never sets it, so it is false there. Only when it
	 * is true does onPrepareLoad run the callback.
	 */
	private boolean isHome;

	/**
	 * Run from onPrepareLoad, and only when isHome is true and this is non-null.
	 */
	private Callback callback;
	
	//搜索关键字
	private String keyWord;
	
	/**
	 * Drives the header image switcher with banner set "1".
	 */
	private BannerManager bannerHelper;

	public interface Callback {
		void run();
	}
	
	/**
	 * Stores the tag twice, as a string under "tagId" and as an int under "load_id", plus the home
	 * flag and the item layout. The bundle capacity of 4 matches the four keys.
	 */
	public static BaseCursorListFragment newInstance(int tagId,boolean isHome) {
		BaseCursorListFragment fragment = new CaseListNewFragment();
		Bundle bundle = new Bundle(4);
		bundle.putString("tagId", String.valueOf(tagId));
		bundle.putInt("load_id", tagId);
		bundle.putBoolean("is_home", isHome);
		bundle.putInt("layoutResId", R.layout.base_fragment_item_layout1);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Same as the other factory, but stores a search keyword instead of the home flag.
	 */
	public static BaseCursorListFragment newInstance(int tagId,String keyword) {
		BaseCursorListFragment fragment = new CaseListNewFragment();
		Bundle bundle = new Bundle(4);
		bundle.putString("tagId", String.valueOf(tagId));
		bundle.putInt("load_id", tagId);
		bundle.putString("key_word", keyword);
		bundle.putInt("layoutResId", R.layout.base_fragment_item_layout1);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void initContentView(LayoutInflater inflater, View rootView) {
		// getArguments() must be non-null here, so the fragment has to be built through one of the
		// newInstance factories.
		isHome = getArguments().getBoolean("is_home");
		
		setAutoRefresh(true);

		((ImageView)topView).setImageResource(R.drawable.list_top_new_icon);

		keyWord = getArguments().getString("key_word");

		recyclerView.setBackgroundColor(getResources().getColor(R.color.white));

		// Inflated without a parent because it is attached later as a recycler header, not added
		// to a view group here.
		View headerView = inflater.inflate(R.layout.article_fragment_header, null);
		imageSwitcher = (MyImageSwitcher) headerView.findViewById(R.id.banner_image);
		imageSwitcher.setVisibility(View.GONE);
		imageSwitcher.setInterceptTouchEvent(false);
		imageSwitcher.setAnimations(R.anim.anim_in_alpha, R.anim.anim_out_alpha);
        imageSwitcher.setPadding(0, 0, 0, 0);
		
		//小圆点父容器
		LinearLayout indicatorLayout = (LinearLayout) headerView.findViewById(R.id.banner_dot);
		imageSwitcher.setDotLayout(indicatorLayout);
		//显示小圆点
		imageSwitcher.setShowIndicator(true);
		// This overrides the earlier false, so the switcher ends up intercepting touches.
		imageSwitcher.setInterceptTouchEvent(true);
		
		bannerHelper = new BannerManager(imageSwitcher,"1",hostActivity);
		bannerHelper.requestBanners("1", false);
		imageSwitcher.setOnRefreshListener(new CaseListNewSwitcherListener(this));
		imageSwitcher.setOnConflictListener(new CaseListNewTouchListener(this));

		// The header is skipped only for tag "18". Its click listeners are still attached below,
		// but they only fire when the header is shown.
		if(!TextUtils.equals(String.valueOf(18),listTag)){
			recyclerView.addHeaderView(headerView);
		}

		headerView.findViewById(R.id.rl_test).setOnClickListener(this);
		headerView.findViewById(R.id.rl_rank).setOnClickListener(this);

		//上报错误日志
		reportErrorLogs();
	}

	/**
	 * 上报错误日志
	 */
	private void reportErrorLogs() {
		// Declared outside both try blocks so the finally can close it whether the query or an
		// upload throws. Exceptions are only printed, so initContentView carries on.
		Cursor cursor = null;
		try {
			try {
				cursor = hostActivity.getContentResolver().query(BeautifulContract.LocalExceptionTable.CONTENT_URI, null, null, null, null);
				if(cursor != null && cursor.getCount() > 0) {
					// Sends one request per stored row. Each upload's result goes to its own
					// listener instance.
					while (cursor.moveToNext()) {
						String version = cursor.getString(cursor.getColumnIndex("version"));
						String ids = cursor.getString(cursor.getColumnIndex("list_ids"));
						String systemVersion = cursor.getString(cursor.getColumnIndex("system_version"));
						String systemModel = cursor.getString(cursor.getColumnIndex("system_model"));
						String deviceBrand = cursor.getString(cursor.getColumnIndex("device_brand"));
						String stackTrace = cursor.getString(cursor.getColumnIndex("stack_trace"));

						Map<String, String> params = new HashMap<String,String>();
						params.put("ids", ids);
						params.put("app_name", "beauty" + version);
						// Joins the parts with no separator between brand and model. For example,
						// brand "A", model "B" and system "9" give "AB version:9".
						params.put("device_type", deviceBrand + systemModel + " version:" + systemVersion);
						params.put("error_msg", stackTrace);

						ResponseChecker.getRequest(hostActivity, "https://api.example/thin/api/v1/system/add_error_msg.json", params, new CaseListNewDeleteResponseListener(this),true);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_test:
				Intent intent = new Intent(hostActivity,TestMenuActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_rank:
				Intent intent2 = new Intent(hostActivity,RankListActivity.class);
				startActivity(intent2);
				break;
		}
	}


	@Override
	protected void onRequestStart() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(pageNo));
		params.put("size", String.valueOf(pageSize));
		
		//搜索案例
		if(TextUtils.equals(String.valueOf(19),listTag) && !TextUtils.isEmpty(keyWord)){
			params.put("type", "2");
			params.put("label", keyWord);
			ResponseChecker.getRequest(hostActivity, "https://app.example/beauty/api/v1/search/search_by_label", params, requestCallback, false);
		}
		//全文检索
		else if(TextUtils.equals(String.valueOf(20),listTag)){
			// For tag 20 with an empty keyword, no request is sent at all.
			if(!TextUtils.isEmpty(keyWord)){
				params.put("keyword", keyWord);
				params.put("type", "2");
				ResponseChecker.getRequest(hostActivity, "https://app.example/beauty/api/v1/search/search_all", params, requestCallback, false);
			}
		}else if(TextUtils.equals(String.valueOf(18),listTag)){
			params.put("token", UserManager.getToken());
			ResponseChecker.getRequest(hostActivity, "https://app.example/beauty/api/v1/article/list_liked_article", params, requestCallback, false);
		}else{
			ResponseChecker.getRequest(hostActivity, "https://app.example/beauty/api/v1/article/list_recommended_article", params, requestCallback, false);
		}
	}
	
	@Override
	protected boolean shouldRequest(boolean isSuccess, boolean isPulled,
			long currentTime) {
		// Tag 19 always requests, bypassing whatever timing rule the base class applies.
		if(TextUtils.equals(String.valueOf(19),listTag)){
			return true;
		}
		return super.shouldRequest(isSuccess, isPulled, currentTime);
	}
	
	@Override
	protected boolean handleResponse(JSONObject response) {
		// The method returns false in every case. The loader shows the stored rows, not this
		// response.
		if (ResponseChecker.isSuccess(response)) {
			JSONObject dataObj = response.optJSONObject("data");
			JSONArray rowsArray = dataObj.optJSONArray("rows");
			if (rowsArray != null) {
				int length = rowsArray.length();
				ContentResolver resolver = hostActivity.getContentResolver();
				// Sized to the row count. Each slot is filled after the try block, so a row that
				// fails partway is still inserted with the fields set before the failure.
				ContentValues[] valuesArr = new ContentValues[length];
				// An empty first page clears this tag's cached rows and shows the empty view. An
				// empty later page only shows a "no more" toast and keeps the cache.
				if (length <= 0 && pageNo == 1) {
					//请求完成之后再进行删除缓存
				    hostActivity.getContentResolver().delete(BeautifulContract.TopicTable.CONTENT_URI, 
							"topic_type =? AND type =? ", 
							new String[] { String.valueOf(2),listTag});
					onNoCacheData();
				} else if (length <= 0 && pageNo > 1) {
					ToastUtils.showText(hostActivity, "没有更多了");
				} else {
					for (int i = 0; i < length; i++) {
						JSONObject item = (JSONObject)rowsArray.optJSONObject(i);
						ContentValues values = new ContentValues();
						try {
							values.put("topic_id", item.optString("id"));
							values.put("type", listTag);
							values.put("topic_type", "2");
							JSONArray labels = item.optJSONArray("labels");
							if(labels != null && labels.length() > 0){
								values.put("label", labels.toString());
							}
							values.put("title",item.optString("title"));
							values.put("web_url", item.optString("url"));
							values.put("view_number", item.optString("view_size"));
							values.put("url",item.optString("icon"));
							values.put("like_number", item.optString("like_size"));
							values.put("created_at",item.optString("created_at"));
							values.put("category_id",item.optString("category_id"));
							values.put("vote_num",item.optString("vote_num"));

							String content = item.optString("content_text");

							// content_image holds JSON text that is parsed a second time here.
							if(!TextUtils.isEmpty(item.optString("content_image"))) {
								JSONObject object = new JSONObject(item.optString("content_image"));
								if (object != null) {
									JSONArray array = object.optJSONArray("images");
									int num = array.length();
									// Index 0 goes to slot 1 and index 1 to slot 2. Every later
									// index overwrites slot 3, so with five images slot 3 ends up
									// holding the fifth.
									for (int j = 0; j < num; j++) {
										JSONObject image = new JSONObject(array.getString(j));
										if (j == 0) {
											values.put("image_url_1", image.optString("url"));
										} else if (j == 1) {
											values.put("image_url_2", image.optString("url"));
										} else {
											values.put("image_url_3", image.optString("url"));
										}
									}
								}
							}
							values.put("content",content);

							// Only the first row of page 1 is flagged.
							if(i == 0 && pageNo == 1) {
								values.put("first_page", true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						valuesArr[i] = values;
					}
					if (resolver != null) {
						resolver.bulkInsert(BeautifulContract.TopicTable.CONTENT_URI,valuesArr);
					}
				}
			}
		}
		return false;
	}
	
	
	@Override
	protected void onCursorItemClick(Cursor cursor) {
		// content and url both start as web_url. category_id 0 replaces them with the static
		// article page.
		if(cursor != null){
			String id = cursor.getString(cursor.getColumnIndex("topic_id"));
			String content = cursor.getString(cursor.getColumnIndex("web_url"));
			String url= cursor.getString(cursor.getColumnIndex("web_url"));
			String view_number = cursor.getString(cursor.getColumnIndex("view_number"));
			int like_number = cursor.getInt(cursor.getColumnIndex("like_number"));
			String image=cursor.getString(cursor.getColumnIndex("url"));
			int category_id = cursor.getInt(cursor.getColumnIndex("category_id"));
			String title = cursor.getString(cursor.getColumnIndex("title"));

			if(category_id == 0) {
				content = "http://app.example/beauty/static/article_activity/article.html";
				// With an id, the share link gets the fixed token "share" and the loaded page gets
				// the user's token. Without an id, only the loaded page changes, and the share
				// link stays web_url.
				if(!TextUtils.isEmpty(id)){
					url = "http://app.example/beauty/static/article_activity/article.html" + "?article_id=" + id + "&token=share";
					content = "https://app.example/beauty/static/article_activity/article.html" + "?article_id=" + id + "&token=" + UserManager
							.getToken();
				}
			}

			Intent intent = new Intent(hostActivity, ArticleDetailActivity.class);
			intent.putExtra("article_id", id);
			intent.putExtra("article_title",title);
			intent.putExtra("url", content);
			intent.putExtra("share_url",url);
			intent.putExtra("view_number", view_number);
			intent.putExtra("like_number", like_number);
			intent.putExtra("image", image);
			// Code 100 is the request code that onActivityResult checks.
			hostActivity.startActivityForResult(intent, 100);
		}
	}
	
	@Override
	protected Loader<Cursor> createLoader(int id, Bundle args) {
		// Uses the same topic_type "2" / type listTag selection that handleResponse writes and
		// deletes, so inserted rows show up in this list.
		return new CursorLoader(hostActivity, BeautifulContract.TopicTable.CONTENT_URI,
				null, "topic_type=? AND type=? ",
				new String[] { String.valueOf(2),listTag }, null);
	}
	
	@Override
	protected BaseListAdapter createAdapter2() {
		// Created without a cursor; rows arrive through the loader.
		return new NewCaseAdapter(hostActivity, null);
	}
	
	@Override
	protected void onNoCacheData() {
		if(emptyView != null){
			emptyView.setVisibility(View.VISIBLE);
			// Tag "18" shows a "not liked yet" message; every other tag shows a generic "no
			// content" text.
			emptyView.setState(EmptyView.State.NO_DATA,
					TextUtils.equals(String.valueOf(18),listTag) ? "你还未赞过哦" : "暂无内容", R.drawable.empty_view_no_result);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the tag "18" list reloads, and only when the detail screen opened from an item
		// returns result code 4.
		if(requestCode == 100 && resultCode == 4 && TextUtils.equals(String.valueOf(18),listTag)) {
			refresh();
		}
	}

	@Override
	protected void onPrepareLoad() {
		if(isHome && callback != null) {
			callback.run();
		}
	}
	
}
