/*
 * Shows videos in a two-column grid, taken from the general list, a label search or a keyword
 * search depending on listTag and keyWord. onRequestStart, or search() for an immediate keyword
 * query, sends a paged request. handleResponse stores each returned row in the video list table
 * under the listTag type, and the CursorLoader from createLoader reads those rows back for the
 * grid. createAdapter wraps the list adapter in a two-column grid wrapper sized from the screen
 * width. Home instances notify a listener set through setHomeListener before loading, and
 * setRefreshing and setListVisible let callers toggle refresh and scroll to the top.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.adapter.GridWrapperAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.VideoDetailActivity;
import com.valrara.beautiful.adapter.VideoListAdapter;
import com.valrara.beautiful.provider.BeautifulContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频列表页
 * <p>
 * 支持按标签和关键字搜索视频
 * </p>
 */
public class VideoListFragment extends BaseCursorListFragment {
    /**
     * Set from the "is_home" argument that newHomeInstance writes; read by onPrepareLoad.
     */
    private boolean isHome;
    private HomeLoadListener homeListener;
    /**
     * The search term, from the "key_word" argument or from search(); onRequestStart uses it to
     * choose the endpoint.
     */
    private String keyWord;

    public interface HomeLoadListener {
        void onHomeLoad();
    }

    private VideoListAdapter adapter12;

    /**
     * Passes layoutResId as a string for the tag, together with the fixed item layout, to the base
     * class helper.
     */
    public static BaseCursorListFragment newInstance(int layoutResId) {
        return newInstance(layoutResId, String.valueOf(layoutResId), R.layout.base_fragment_item_layout1,
                new VideoListFragment());
    }

    public static BaseCursorListFragment newHomeInstance(int layoutResId, boolean isHome) {
        VideoListFragment adapter = new VideoListFragment();
        Bundle arguments = new Bundle(4);
        arguments.putString("tagId", String.valueOf(layoutResId));
        arguments.putInt("load_id", layoutResId);
        arguments.putBoolean("is_home", isHome);
        arguments.putInt("layoutResId", R.layout.base_fragment_item_layout1);
        adapter.setArguments(arguments);
        return adapter;
    }

    /**
     * Stores the search key under "key_word", which initContentView reads back into keyWord.
     */
    public static BaseCursorListFragment newSearchInstance(int layoutResId, String key) {
        VideoListFragment adapter = new VideoListFragment();
        Bundle arguments = new Bundle(4);
        arguments.putString("tagId", String.valueOf(layoutResId));
        arguments.putInt("load_id", layoutResId);
        arguments.putString("key_word", key);
        arguments.putInt("layoutResId", R.layout.base_fragment_item_layout1);
        adapter.setArguments(arguments);
        return adapter;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // Only rows whose type equals listTag are shown, matching the type handleResponse writes.
        return new CursorLoader(hostActivity,
                BeautifulContract.VideoListTable.CONTENT_URI, null, "type=? ", new String[]{listTag}, null);
    }

    @Override
    protected void onCursorItemClick(Cursor cursor) {
        if(cursor != null){
            // video_id holds the server's "id" field and is passed to the detail screen as the
            // "id" extra.
            String id = cursor.getString(cursor.getColumnIndex("video_id"));
            hostActivity.startActivity(new Intent(hostActivity, VideoDetailActivity.class).putExtra("id", id));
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
    protected void initContentView(LayoutInflater inflater, View contentView) {
        setAutoRefresh(true);
        // Requires an arguments bundle from one of the factory methods; a missing "is_home" reads
        // as false.
        isHome = getArguments().getBoolean("is_home");
        ((ImageView) topView).setImageResource(R.drawable.list_top_new_icon);
        keyWord = getArguments().getString("key_word");
        // Hidden until onNoCacheData shows it after an empty first page.
        emptyView.setVisibility(View.GONE);
        recyclerView.setClickable(true);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onItemClick(View v, int position) {
        super.onItemClick(v, position);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Assigning the base field adapter2 lets the base class reach the inner list adapter while
        // the RecyclerView gets the grid wrapper.
        adapter2 = createAdapter2();
        GridWrapperAdapter adapter1 = new GridWrapperAdapter(hostActivity,
                2, adapter2);
        Resources resources = hostActivity.getResources();
        int width = resources.getDisplayMetrics().widthPixels;
        int paddingLeft = resources.getDimensionPixelOffset(R.dimen.video_list_left_margin);
        int paddingMid = resources.getDimensionPixelOffset(R.dimen.video_list_mid_margin);
        // 两列，每列宽度 = (屏幕宽度 - 左右边距 - 中间间距) / 2
        int itemWidth = (width - paddingLeft * 2 - paddingMid) / 2;
        adapter1.setItemSize(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        adapter1.setItemMargins(paddingLeft, 0, paddingMid, 0, paddingMid);
        return adapter1;
    }

    @Override
    protected BaseListAdapter createAdapter2() {
        adapter12 = new VideoListAdapter(hostActivity, null);
        return adapter12;
    }

    @Override
    protected boolean handleResponse(JSONObject jo) {
        // Starts false; only a successful bulk insert of a non-empty page sets it to true.
        boolean isHasData = false;
        if (ResponseChecker.isSuccess(jo)) {
            // Expects a "data" object whenever isSuccess passes; there is no try around this
            // lookup.
            JSONArray array = jo.optJSONObject("data").optJSONArray("rows");
            if (array != null) {
                int questionCount = array.length();
                ContentResolver resolver = hostActivity.getContentResolver();
                ContentValues[] contentValues = new ContentValues[questionCount];
                // An empty page on page 1 clears this type's cached rows and shows the empty view;
                // an empty later page only returns false.
                if(questionCount <= 0){
                    if (pageNo == 1) {
                        hostActivity.getContentResolver().delete(BeautifulContract.VideoListTable.CONTENT_URI, "type =? ",
                                new String[]{listTag});
                        onNoCacheData();
                    }
                }else{
                    for (int i = 0; i < questionCount; i++) {
                        JSONObject questionJSON = array.optJSONObject(i);
                        ContentValues values = new ContentValues();
                        try {
                            values.put("video_id",
                                    questionJSON.optString("id"));
                            values.put("category_id",
                                    questionJSON.optString("category_id"));
                            values.put("title",
                                    questionJSON.optString("title"));
                            values.put("video_url",
                                    questionJSON.optString("url"));
                            values.put("video_length",
                                    questionJSON.optString("video_length"));
                            values.put("url",
                                    questionJSON.optString("icon_url"));
                            values.put("original",
                                    questionJSON.optString("original"));
                            values.put("view_number",
                                    questionJSON.optString("view_size"));
                            values.put("like_size",
                                    questionJSON.optString("like_size"));
                            values.put("created_at",
                                    questionJSON.optString("created_at"));
                            values.put("recommend",
                                    questionJSON.optString("recommend"));
                            // Tagging each row with listTag is what makes the createLoader filter
                            // include it.
                            values.put("type", listTag);
						JSONArray labelArray = questionJSON.optJSONArray("labels");
						// The label column is filled with the array's JSON text only when the
						// array has entries.
						if (labelArray != null&& labelArray.length() > 0 ) {
							values.put("label", labelArray.toString());
						}
                            // Only the first row of page 1 is flagged first_page.
                            if (i == 0 && pageNo == 1) {
                                values.put("first_page", true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A row is stored even if an exception stopped it partway.
                        contentValues[i] = values;
                    }
                    // A null resolver or a zero insert count leaves the result false.
                    if (resolver != null
                            && resolver.bulkInsert(BeautifulContract.VideoListTable.CONTENT_URI,
                            contentValues) > 0) {
                        isHasData = true;
                    }
                }

            }
        }
        return isHasData;
    }

    @Override
    protected void onRequestStart() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(pageNo));
        params.put("size", String.valueOf(pageSize));

        // Branches: tag "21" with a keyword runs a label search of type 4; tag "22" runs a keyword
        // search only when a keyword is set, so tag "22" with no keyword sends no request; any
        // other tag loads the general list with the token if present.
        if (TextUtils.equals(String.valueOf(21), listTag) && !TextUtils.isEmpty(keyWord)) {
            //标签查询
            params.put("type", "4");
            params.put("label", keyWord);
            ResponseChecker.getRequest(hostActivity,
                    "https://api.app-server.example/beauty/api/v1/search/search_by_label", params, requestCallback, false);
        }else if (TextUtils.equals(listTag, String.valueOf(22))) {
            if(!TextUtils.isEmpty(keyWord)){
                params.put("keyword", keyWord);
                params.put("type", "4");
                ResponseChecker.getRequest(hostActivity,
                        "https://api.app-server.example/beauty/api/v1/search/search_all", params, requestCallback, false);
            }

        } else {
            if (!TextUtils.isEmpty(UserManager.getToken())) {
                params.put("token", UserManager.getToken());
            }
            ResponseChecker.getRequest(hostActivity,
                    "https://api.app-server.example/beauty/api/v1/video/list_video", params, requestCallback, false);
        }
    }

    /**
     * Stores the key and, when it is non-empty, resets to page 1 and sends a keyword search
     * directly without going through onRequestStart or adding a token; an empty key is stored and
     * nothing is sent.
     */
    public synchronized void search(String key) {
        keyWord = key;
        if (!TextUtils.isEmpty(keyWord)){
            pageNo = 1;
            Map<String, String> params = new HashMap<String, String>();
            params.put("page", String.valueOf(pageNo));
            params.put("keyword", keyWord);
            params.put("type", "4");
            params.put("size", String.valueOf(pageSize));
            ResponseChecker.getRequest(hostActivity,
                    "https://api.app-server.example/beauty/api/v1/search/search_all", params, requestCallback, false);
        }
    }

    @Override
    protected void onNoCacheData() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, "暂无内容",
                    R.drawable.empty_view_no_result);
        }
    }

    @Override
    protected boolean shouldRequest(boolean empty, boolean endOfFile, long lastLoaded) {
        // Tag "21" always requests; other tags defer to the base decision.
        return TextUtils.equals(String.valueOf(21), listTag)?true:super.shouldRequest(empty, endOfFile, lastLoaded);
    }

    @Override
    protected void onPrepareLoad() {
        // Notifies only for home instances with a listener set.
        if (isHome && homeListener != null) {
            homeListener.onHomeLoad();
        }
    }

    /**
     * The only place homeListener is assigned.
     */
    public void setHomeListener(HomeLoadListener listener) {
        this.homeListener = listener;
    }

    /**
     * true enables refresh and jumps to the top without animation; false only disables refresh.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            setRefreshEnabled(true);
            setListVisible(false);
        } else {
            setRefreshEnabled(false);
        }
    }

    /**
     * true scrolls to the top with animation, false jumps there instantly; neither changes
     * visibility, and a null recyclerView makes this a no-op.
     */
    public void setListVisible(boolean visible) {
        if (recyclerView != null) {
            if (visible) {
                recyclerView.smoothScrollToPosition(0);
            } else {
                recyclerView.scrollToPosition(0);
            }
        }
    }

}
