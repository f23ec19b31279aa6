/*
 * Shows the complaint list for one theme, using a local content-provider table as a cache between
 * the network and the screen. onRequestStart sends the page request for the theme in listTag.
 * handleResponse turns each returned row into a ComplaintListTable row tagged type "2" and
 * bulk-inserts it. The CursorLoader from createLoader then reads every type "2" row for the list
 * adapter. An empty first page clears those cached rows and shows the empty view instead.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;

import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.utils.ToastUtils;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.adapter.ComplaintAdapter;
import com.valrara.beautiful.provider.BeautifulContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeDetailListFragment extends BaseCursorListFragment {


    private ComplaintAdapter adapter9;
    private ReloadCallback reloadCallback;

    public static BaseCursorListFragment newInstance(String tag) {

        // Passes the tag through so it becomes listTag, which onRequestStart later sends as
        // theme_id.
        return newInstance(26, tag, R.layout.base_fragment_item_layout1, new ThemeDetailListFragment());

    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // The selection filters only on type "2". The stored rows carry no theme id, so this
        // cursor covers every cached complaint of that type.
        return new CursorLoader(hostActivity, BeautifulContract.ComplaintListTable.CONTENT_URI, null, "type=? ", new String[]{"2"}, null);
    }

    @Override
    protected void onCursorItemClick(Cursor data) {
    }

    @Override
    protected void initContentView(LayoutInflater inflater, View parentView) {
        setAutoRefresh(true);
        ((ImageView) topView).setImageResource(R.drawable.list_top_new_icon);
        // The empty view stays hidden until onNoCacheData makes it visible after an empty first
        // page.
        emptyView.setVisibility(View.GONE);
        recyclerView.setClickable(true);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu before the superclass handles it.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected BaseListAdapter createAdapter2() {
        adapter9 = new ComplaintAdapter(hostActivity, null);
        return adapter9;
    }

    @Override
    protected boolean handleResponse(JSONObject response) {
        // A missing "result" object makes the next line throw. The outer catch absorbs that, and
        // nothing is stored.
        JSONObject result = response.optJSONObject("result");
        try {
            if (result.optInt("code") == 0) {
                JSONObject jData = response.optJSONObject("data");
                JSONArray jRows = jData.optJSONArray("rows");  //解析
                JSONArray jUsers = jData.optJSONArray("users");  //解析
                int rowSize = jRows.length();

                // Three cases follow. An empty page 1 wipes the type "2" cache and shows the empty
                // state. An empty later page only shows a toast. Any non-empty page is converted
                // and inserted.
                if (rowSize <= 0 && 1 == pageNo) {
                    hostActivity.getContentResolver().delete(BeautifulContract.ComplaintListTable.CONTENT_URI, "type =? ", new String[]{"2"});
                    onNoCacheData();
                } else if (rowSize <= 0 && (pageNo > 1)) {
                    ToastUtils.showText(hostActivity, "没有更多了");
                } else {
                    ContentResolver resolver = hostActivity.getContentResolver();
                    ContentValues[] contentValues = new ContentValues[rowSize];
                    JSONObject jItem;
                    for (int i = 0; i < rowSize; i++) {
                        jItem = jRows.optJSONObject(i);
                        ContentValues values = new ContentValues();
                        // A failure inside this block still keeps the row. Whatever columns were
                        // put before the failure are inserted, for example a row whose "content"
                        // is not valid JSON still gets its id, title and counts.
                        try {
                            values.put("complain_id", jItem.optString("id"));
                            values.put("title", jItem.optString("title"));
                            values.put("type", "2");
                            values.put("created_at", jItem.optString("created_at"));
                            values.put("dislike_number", jItem.optString("dislike_num"));
                            values.put("like_number", jItem.optString("like_num"));
                            values.put("like_state", jItem.optString("like_state"));
                            String content = jItem.optString("content");
                            if (!TextUtils.isEmpty(content)) {
                                JSONObject jContent = new JSONObject(content);
                                if (jContent != null) {
                                    JSONArray images = jContent.optJSONArray("images");
                                    // Keeps at most the first two image URLs. A list of three
                                    // images fills image1 and image2, and the third is dropped.
                                    if (images != null && images.length() > 0) {
                                        values.put("image1", new JSONObject(images.get(0).toString()).optString("url"));
                                        if (images.length() > 1)
                                            values.put("image2", new JSONObject(images.get(1).toString()).optString("url"));
                                    }
                                }
                            }
                            String userId = jItem.optString("user_id");
                            int usersLength = jUsers.length();
                            JSONObject jSingleUser;
                            // Scans the whole "users" array for the row's author. If several
                            // entries share the id, the last one wins. If none matches, the user
                            // columns stay unset.
                            for (int j = 0; j < usersLength; j++) {
                                jSingleUser = jUsers.optJSONObject(j);
                                String id = jSingleUser.optString("id");
                                if (TextUtils.equals(userId, id)) {
                                    values.put("user_id", id);
                                    values.put("user_header", jSingleUser.optString("head_image"));
                                    values.put("user_name", jSingleUser.optString("nickname"));
                                }
                            }
                            // Only the first row of page 1 is flagged, which marks where a fresh
                            // first page begins in the cached table.
                            if (i == 0 && pageNo == 1) {
                                values.put("first_page", true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        contentValues[i] = values;
                    }
                    if (resolver != null && resolver.bulkInsert(BeautifulContract.ComplaintListTable.CONTENT_URI, contentValues) > 0) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onRequestStart() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(pageNo));
        params.put("type", "2");
        params.put("theme_id", listTag);
        params.put("size", String.valueOf(pageSize));
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            params.put("token", UserManager.getToken());
        }
        ResponseChecker.getRequest(hostActivity, "https://app.example/beauty/api/v1/topic/list_complaint", params, requestCallback, false);
    }

    @Override
    protected void onNoCacheData() {
        if (null != emptyView) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, "暂无内容", R.drawable.empty_view_no_result);
        }
    }

    @Override
    protected boolean shouldRequest(boolean hasMoreLocalData, boolean nocache, long expire) {
        // Always true, so every load goes to the network whatever the local cache holds or however
        // fresh it is.
        return true;
    }

    public interface ReloadCallback {
        public void onReload();
    }

    @Override
    protected void onPrepareLoad() {
        // Forwards the pre-load event to the reload callback, but only when one has been set.
        if (null != reloadCallback) {
            reloadCallback.onReload();
        }
    }

}
