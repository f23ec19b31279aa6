/*
 * Shows the current user's liked videos as a two-column grid backed by VideoListTable rows of type
 * "1". onRequestStart fetches one page using the user's token and the inherited pageNo and
 * pageSize. handleResponse copies that page into the table through bulkInsert, and the
 * CursorLoader from createLoader reads the same type "1" rows back for the adapter. An empty first
 * page clears those cached rows and shows the empty view. Tapping a cell opens the video detail
 * screen, and a return carrying request code 100 with result code 4 calls refresh.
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
import android.view.LayoutInflater;
import android.view.View;

import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.adapter.GridWrapperAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.activity.VideoDetailActivity;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.adapter.VideoListAdapter;
import com.valrara.beautiful.provider.BeautifulContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeVideoFragment extends BaseCursorListFragment {

    /**
     * Hands the new fragment to the base class factory, with 5 as both the numeric and the string
     * argument and the shared item layout.
     */
    public static BaseCursorListFragment newInstance() {
        LikeVideoFragment fragment = new LikeVideoFragment();
        return newInstance(5, String.valueOf(5), R.layout.base_fragment_item_layout1, fragment);
    }

    @Override
    protected void initContentView(LayoutInflater mInflater, View contentView) {

    }

    /**
     * Returns true only when result.code is 0 and bulkInsert reports at least one inserted row; a
     * nonzero code, a missing rows array, an empty page or a JSONException gives false.
     */
    @Override
    protected boolean handleResponse(JSONObject json) {
        boolean requestSuccess = false;
        JSONObject result = json.optJSONObject("result");
        try {
            int code = result.getInt("code");
            if (code == 0) {
                JSONObject data = json.optJSONObject("data");
                JSONArray jsonArray = data.optJSONArray("rows");
                // A missing rows array yields size 0, and the null check below then skips every
                // write, including the page-1 delete.
                int size = jsonArray != null ? jsonArray.length() : 0;
                if (jsonArray != null) {
                    ContentResolver resolver = hostActivity.getContentResolver();
                    ContentValues[] values = new ContentValues[size];
                    // Only an empty first page clears the cache; an empty later page, such as page
                    // 3 returning [], writes and deletes nothing, so earlier pages stay visible.
                    if (size <= 0) {
                        if (pageNo == 1) {
                            hostActivity.getContentResolver().delete(BeautifulContract.VideoListTable.CONTENT_URI, "type =? ", new String[]{"1"});
                            onNoCacheData();
                        }
                    } else {
                        for (int i = 0; i < size; i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            ContentValues contentValue = new ContentValues();
                            try {
                                contentValue.put("video_id", jsonObject.optString("id"));
                                contentValue.put("title", jsonObject.optString("title"));
                                contentValue.put("video_url", jsonObject.optString("url"));
                                contentValue.put("like_size", jsonObject.optString("like_size"));
                                contentValue.put("view_number", jsonObject.optString("view_size"));
                                // The cover image goes to the "url" column, while the playable
                                // address is kept separately under "video_url".
                                contentValue.put("url", jsonObject.optString("icon"));
                                contentValue.put("created_at", jsonObject.optString("created_at"));
                                // Every row is tagged "1" so that createLoader's selection and the
                                // page-1 delete match exactly these rows.
                                contentValue.put("type", "1");

                                JSONArray labels = jsonObject.optJSONArray("labels");
                                // Labels are stored as the raw JSON array text, and an absent or
                                // empty array leaves the column unset.
                                if (labels != null && labels.length() > 0) {
                                    contentValue.put("label", labels.toString());
                                }

                                // Only element 0 of page 1 carries first_page, so a response for
                                // pageNo 2 sets the flag on no row.
                                if (i == 0 && pageNo == 1) {
                                    contentValue.put("first_page", true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            values[i] = contentValue;
                        }

                        if (resolver != null) {
                            int count = resolver.bulkInsert(BeautifulContract.VideoListTable.CONTENT_URI, values);
                            if (count > 0) {
                                requestSuccess = true;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestSuccess;
    }

    /**
     * Returns true in every case, so each load sends a request regardless of cache state,
     * forceRequest or the time of the last failure.
     */
    @Override
    protected boolean shouldRequest(boolean cacheEmpty, boolean forceRequest, long lastRequestFailTime) {
        return true;
    }

    @Override
    protected BaseListAdapter createAdapter2() {
        return new VideoListAdapter(hostActivity, null);
    }

    /**
     * Wraps the list adapter in a two-column grid and sizes each cell from the screen width. For
     * example, a width of 1080 with a left margin of 30 and a middle margin of 20 gives (1080 - 60
     * - 20) / 2 = 500 pixels per cell.
     */
    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The inner adapter is stored in the inherited adapter2 field before wrapping, so the base
        // class keeps a reference to the list adapter itself.
        adapter2 = createAdapter2();
        GridWrapperAdapter gridLayoutManager = new GridWrapperAdapter(hostActivity, 2, adapter2);
        Resources resources = hostActivity.getResources();
        final int width = resources.getDisplayMetrics().widthPixels;
        int mLeftMargin = resources.getDimensionPixelOffset(R.dimen.video_list_left_margin);
        int mMidMargin = resources.getDimensionPixelOffset(R.dimen.video_list_mid_margin);
        int mCellWidth = (width - 2 * mLeftMargin - mMidMargin) / 2;
        // A height of -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, so each cell is as
        // tall as its content.
        gridLayoutManager.setItemSize(mCellWidth, -2);
        gridLayoutManager.setItemMargins(mLeftMargin, 0, mMidMargin, 0, mMidMargin);
        return gridLayoutManager;
    }

    /**
     * Sends the token together with the current page and page size; the response comes back
     * through requestCallback to handleResponse.
     */
    @Override
    protected void onRequestStart() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        params.put("page", String.valueOf(pageNo));
        params.put("size", String.valueOf(pageSize));
        String url = "https://api.example/beauty/api/v1/video/list_liked_video";
        ResponseChecker.getRequest(hostActivity, url, params, requestCallback, false);
    }

    /**
     * Selects only rows of type "1", the same tag that handleResponse writes and deletes.
     */
    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        return new CursorLoader(hostActivity, BeautifulContract.VideoListTable.CONTENT_URI, null, "type=? ", new String[]{"1"}, null);
    }

    /**
     * Reads video_id from the tapped row and starts the detail screen with request code 100, the
     * code that onActivityResult checks.
     */
    @Override
    protected void onCursorItemClick(Cursor cursor) {
        if (cursor != null) {
            final String id = cursor.getString(cursor.getColumnIndex("video_id"));
            Intent intent = new Intent(hostActivity, VideoDetailActivity.class);
            intent.putExtra("id", id);
            hostActivity.startActivityForResult(intent, 100);
        }
    }

    /**
     * Shows the empty view in its no-data state with the liked-list message, and does nothing
     * while emptyView is null.
     */
    @Override
    protected void onNoCacheData() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, "你还未赞过哦", R.drawable.empty_view_no_result);
        }
    }

    /**
     * Only the pair of request code 100 and result code 4 reloads the list; any other pair is left
     * to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 4) {
            this.refresh();
        }
    }
}
