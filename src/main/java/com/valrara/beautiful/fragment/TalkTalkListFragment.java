/*
 * Shows a paged, cursor-backed list of articles stored as type "1" rows in the SaySay content
 * table. onRequestStart sends the page, page size and a fixed category id. handleResponse turns
 * each returned row into ContentValues and bulk-inserts them, and the CursorLoader from
 * createLoader, filtered to type "1", feeds the adapter from that table rather than from the
 * reply. An empty first page instead deletes the stored type "1" rows and shows the empty view.
 * Tapping a row opens ArticleDetailActivity with values read from the cursor, and each resume
 * after the first asks the server again.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;

import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.activity.ArticleDetailActivity;
import com.valrara.beautiful.adapter.SaySayListAdapter;
import com.valrara.beautiful.provider.BeautifulContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkTalkListFragment extends BaseCursorListFragment {

    private boolean firstResume = true;

    private RefreshListener listener;

    private SaySayListAdapter adapter;

    public static BaseCursorListFragment newInstance() {
        // 28 is passed both as the loader id and, as a string, as the tag, together with the item
        // layout and a new instance.
        return newInstance(28, String.valueOf(28), R.layout.base_fragment_item_layout1, new TalkTalkListFragment());
    }

    @Override
    protected android.support.v4.content.Loader<Cursor> createLoader(int loaderId, Bundle args) {
        // Matches the "type" value that handleResponse writes for every row, so only rows stored
        // by this list are loaded.
        String selection = "type =? ";
        return new android.support.v4.content.CursorLoader(hostActivity, BeautifulContract.SaySayTable.CONTENT_URI, null, selection, new String[]{"1"}, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume is skipped and left to the base class's own loading. Every later
        // resume, for example after returning from the detail screen, requests the current page
        // again.
        if (!firstResume) {
            onRequestStart();
        } else {
            firstResume = false;
        }
    }

    @Override
    protected void onCursorItemClick(final Cursor cursor) {
        if (cursor != null) {
            // Column names must match those written by handleResponse; getColumnIndex returns -1
            // for a missing column, and the getters then throw.
            String sayId = cursor.getString(cursor.getColumnIndex("say_say_id"));
            final String webUrl = cursor.getString(cursor.getColumnIndex("web_url"));
            final String viewNumber = cursor.getString(cursor.getColumnIndex("view_number"));
            final int likeNumber = cursor.getInt(cursor.getColumnIndex("like_number"));
            final String image = cursor.getString(cursor.getColumnIndex("image"));
            cursor.getString(cursor.getColumnIndex("title"));

            // Started from hostActivity with request code 100, so the result is delivered to the
            // activity, not to this fragment.
            hostActivity.startActivityForResult(
                    new Intent(hostActivity, ArticleDetailActivity.class).putExtra("article_id", sayId).
                            putExtra("article_title", "推荐详情").putExtra("url", webUrl).
                            putExtra("share_url", webUrl).putExtra("view_number", viewNumber)
                            .putExtra("like_number", likeNumber)
                            .putExtra("image", image), 100);
        }
    }

    @Override
    protected void initContentView(LayoutInflater inflater, View view) {
        // Auto refresh stays on, while pull-to-refresh is turned off by setLoadingState(false) at
        // the end of this method.
        setAutoRefresh(true);

        ((ImageView) topView).setImageResource(R.drawable.list_top_new_icon);
        emptyView.setVisibility(View.GONE);

        recyclerView.setClickable(true);

        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        setLoadingState(false);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    protected BaseListAdapter createAdapter2() {
        adapter = new SaySayListAdapter(hostActivity, null);
        return adapter;
    }

    @Override
    protected boolean handleResponse(JSONObject jsonObject) {

        // The server status sits under "result.code" and the rows under "data.rows". A missing or
        // non-numeric code raises a JSONException that is caught, and the method returns false.
        JSONObject resultObject = jsonObject.optJSONObject("result");

        try {
            if (resultObject.getInt("code") == 0) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                JSONArray jsonArray = dataObject.optJSONArray("rows");

                int len = jsonArray.length();

                // Example: pageNo 1 with 0 rows takes the else branch and clears the cache. pageNo
                // 2 with 0 rows enters this branch and bulk-inserts an empty array.
                if (len > 0 || pageNo != 1) {
                    ContentResolver contentResolver = hostActivity.getContentResolver();
                    ContentValues[] values = new ContentValues[len];
                    for (int i = 0; i < len; i++) {
                        JSONObject itemObject = jsonArray.optJSONObject(i);
                        ContentValues value = new ContentValues();
                        try {
                            value.put("say_say_id", itemObject.optString("id"));
                            value.put("type", "1");
                            value.put("title", itemObject.optString("title"));
                            value.put("web_url", itemObject.optString("url"));
                            value.put("view_number", itemObject.optString("view_size"));
                            value.put("image", itemObject.optString("icon"));
                            value.put("like_number", itemObject.optString("like_size"));
                            value.put("created_at", itemObject.optString("created_at"));
                            // Only the first row of page 1 carries the first_page flag.
                            if (i == 0 && pageNo == 1) {
                                value.put("first_page", true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        values[i] = value;
                    }
                    // Every path returns false, whether or not the insert succeeds; the list
                    // contents come from the loader's query of the table, not from this return
                    // value.
                    if (contentResolver != null && contentResolver.bulkInsert(BeautifulContract.SaySayTable.CONTENT_URI, values) > 0) {
                        return false;
                    }
                } else {
                    hostActivity.getContentResolver().delete(BeautifulContract.SaySayTable.CONTENT_URI, "type =? ", new String[]{"1"});
                    onNoCacheData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onRequestStart() {
        Map<String, String> map = new HashMap<>();
        // pageNo and pageSize are base-class paging state; the category id is fixed at 3.
        map.put("page", String.valueOf(pageNo));
        map.put("size", String.valueOf(pageSize));
        map.put("category_id", String.valueOf(3));

        ResponseChecker.getRequest(hostActivity, "https://api.example/app/api/v1/article/list_recommended_article", map, requestCallback, false);
    }

    @Override
    protected void onNoCacheData() {
        // Null-checked because emptyView belongs to the base class and may not exist yet.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, "暂无内容", R.drawable.empty_view_no_result);
        }
    }

    @Override
    protected boolean shouldRequest(boolean isRefresh, boolean manual, long lastUpdateTime) {
        // Returns true for every input, so lastUpdateTime never suppresses a request.
        return true;
    }

    public interface RefreshListener {
        void onRefresh();
    }

    @Override
    protected void onPrepareLoad() {
        // Forwards the base class's prepare-load step to the optional RefreshListener; nothing
        // happens when none is set.
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * false only disables pull-to-refresh. true enables it and then jumps the list to the top
     * through setRefreshing(false).
     */
    public void setLoadingState(boolean isEnable) {
        if (isEnable) {
            setRefreshEnabled(true);
            setRefreshing(false);
        } else {
            setRefreshEnabled(false);
        }
    }

    /**
     * Only scrolls the list: true animates back to position 0, false jumps there at once. Nothing
     * happens before recyclerView exists.
     */
    public void setRefreshing(boolean isRefreshing) {
        if (recyclerView != null) {
            if (isRefreshing) {
                recyclerView.smoothScrollToPosition(0);
            } else {
                recyclerView.scrollToPosition(0);
            }
        }
    }
}
