/*
 * Lists type "2" topic themes from ThemeListTable, filling the table from a paged request and
 * reading it back through a CursorLoader with the same type filter. onRequestStart sends the page,
 * the size and type "2". handleResponse checks the response with ResponseChecker, writes each
 * theme row and, on an empty first page, deletes cached type "2" rows and shows the empty view.
 * Tapping a row opens the theme detail screen with the theme's id and name. onPrepareLoad notifies
 * an optional RefreshListener before each load.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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
import com.valrara.beautiful.activity.ThemeDetailActivity;
import com.valrara.beautiful.adapter.ThemeAdapter;
import com.valrara.beautiful.provider.BeautifulContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListThemeFragment extends BaseCursorListFragment {

    /**
     * Receives onRefresh from onPrepareLoad; while it is null, loads proceed without any
     * notification.
     */
    private RefreshListener callback;
    /**
     * Holds the same ThemeAdapter instance that createAdapter2 hands to the base class.
     */
    private ThemeAdapter themeAdapter;

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Builds the fragment through the base factory, with 26 as both the numeric and the string
     * argument.
     */
    public static BaseCursorListFragment newInstance() {
        ListThemeFragment fragment = new ListThemeFragment();
        return newInstance(26, String.valueOf(26), R.layout.base_fragment_item_layout1, fragment);
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        return new CursorLoader(hostActivity, BeautifulContract.ThemeListTable.CONTENT_URI, null, "type=? ",
                new String[]{"2"}, null);
    }

    /**
     * Passes the tapped row's theme_id and theme_name to ThemeDetailActivity as the extras "id"
     * and "name".
     */
    @Override
    protected void onCursorItemClick(Cursor cursor) {
        if (cursor != null) {
            final String id = cursor.getString(cursor.getColumnIndex("theme_id"));
            final String name = cursor.getString(cursor.getColumnIndex("theme_name"));
            Intent intent = new Intent(hostActivity, ThemeDetailActivity.class);
            intent.putExtra("id", id).putExtra("name", name);
            hostActivity.startActivity(intent);


        }
    }

    /**
     * The cast requires the layout's topView to be an ImageView. The empty view starts hidden and
     * only onNoCacheData makes it visible.
     */
    @Override
    protected void initContentView(LayoutInflater inflater, View contentView) {
        setAutoRefresh(true);
        ((ImageView) topView).setImageResource(R.drawable.list_top_new_icon);
        emptyView.setVisibility(View.GONE);
        recyclerView.setClickable(true);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
    }


    /**
     * The switch has only a default branch, so clicks on any view do nothing here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);

    }

    /**
     * Clearing the menu first removes items added earlier, so only the items the superclass adds
     * remain.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    protected BaseListAdapter createAdapter2() {
        themeAdapter = new ThemeAdapter(hostActivity, null);
        return themeAdapter;
    }

    /**
     * Returns true only when ResponseChecker accepts the response and bulkInsert inserts at least
     * one row; any exception is caught and leaves the result false.
     */
    @Override
    protected boolean handleResponse(JSONObject json) {
        boolean requestSuccess = false;
        if (ResponseChecker.isSuccess(json)) {
            JSONObject data = json.optJSONObject("data");
            try {
                JSONArray jsonArray = data.optJSONArray("rows");
                int size = jsonArray.length();
                if (jsonArray != null) {
                    ContentResolver resolver = hostActivity.getContentResolver();
                    ContentValues[] values = new ContentValues[size];
                    // An empty later page falls into the else branch with size 0, so the loop does
                    // not run, bulkInsert receives an empty array, returns 0, and the method
                    // returns false.
                    if (size <= 0 && pageNo == 1) {
                        //删除本地数据
                        hostActivity.getContentResolver().delete(BeautifulContract.ThemeListTable.CONTENT_URI, "type =? ", new String[]{"2"});
                        onNoCacheData();
                    } else {
                        for (int i = 0; i < size; i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            ContentValues contentValue = new ContentValues();
                            try {
                                contentValue.put("theme_id", jsonObject.optString("id"));
                                // The type column takes the server's value rather than a fixed
                                // "2", so only rows the server marks "2" match createLoader.
                                contentValue.put("type", jsonObject.optString("type"));
                                contentValue.put("theme_name", jsonObject.optString("theme_name"));
                                contentValue.put("theme_image", jsonObject.optString("theme_image"));
                                contentValue.put("created_at", jsonObject.optString("created_at"));

                                if (i == 0 && pageNo == 1) {
                                    // Only the first row of page 1 is flagged.
                                    contentValue.put("first_page", true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            values[i] = contentValue;
                        }

                        if (resolver != null) {
                            int count = resolver.bulkInsert(BeautifulContract.ThemeListTable.CONTENT_URI, values);
                            if (count > 0) {
                                requestSuccess = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return requestSuccess;
    }

    @Override
    protected void onRequestStart() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageNo));
        params.put("size", String.valueOf(pageSize));
        params.put("type", "2");
        String url = "https://api.example/beauty/api/v1/topic/list_theme";
        ResponseChecker.getRequest(hostActivity, url, params, requestCallback, false);
    }

    @Override
    protected void onNoCacheData() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, "暂无内容", R.drawable.empty_view_no_result);
        }
    }

    /**
     * Always requests, ignoring the cache state and any earlier failure.
     */
    @Override
    protected boolean shouldRequest(boolean cacheEmpty, boolean forceRequest, long lastRequestFailTime) {
        return true;
    }

    /**
     * Runs before a load and forwards the event to the listener if one is set.
     */
    @Override
    protected void onPrepareLoad() {
        if (callback != null) {
            callback.onRefresh();
        }
    }
}
