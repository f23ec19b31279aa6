/*
 * Shows the signed-in user's liked videos. onRequestStart sends a paged GET with page, size and,
 * when present, the user token. handleResponse turns each returned row, plus its uploader taken
 * from the response's "users" map, into ContentValues tagged with listTag and bulk-inserts them
 * into the video list table. The CursorLoader from createLoader reads back only rows of that type
 * for the adapter, and a click on a row opens the detail screen for its video_id. handleResponse
 * returns whether the page produced data, and shouldRequest forces every load to hit the network.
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
import com.valrara.beautiful.activity.VideoDetailActivity;
import com.valrara.beautiful.adapter.VideoListNewAdapter;
import com.valrara.beautiful.provider.BeautifulContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 喜欢的视频列表
 */
public class VideoLikeNewFragment extends BaseCursorListFragment {

    /**
     * Read from the arguments in initContentView; onPrepareLoad notifies homeListener only when
     * this is true.
     */
    private boolean isHome;
    private HomeLoadListener homeListener;
    private String keyWord;

    public interface HomeLoadListener {
        void onHomeLoad();
    }

    /**
     * The layoutResId parameter is stored as both the "tagId" string and the "load_id" int, while
     * the item layout comes from a fixed resource; for example newInstance(5, true) stores tagId
     * "5" and load_id 5.
     */
    public static BaseCursorListFragment newInstance(int layoutResId, boolean isHome) {
        VideoLikeNewFragment adapter = new VideoLikeNewFragment();
        Bundle arguments = new Bundle(4);
        arguments.putString("tagId", String.valueOf(layoutResId));
        arguments.putInt("load_id", layoutResId);
        arguments.putBoolean("is_home", isHome);
        arguments.putInt("layoutResId", R.layout.base_fragment_item_layout1);
        adapter.setArguments(arguments);
        return adapter;
    }


    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // Limits the cursor to rows whose type column equals listTag, the value handleResponse
        // writes into "type", so other lists sharing the table are not shown here.
        return new CursorLoader(hostActivity,
                BeautifulContract.VideoListTable.CONTENT_URI, null, "type=? ", new String[]{listTag}, null);
    }

    @Override
    protected void onCursorItemClick(Cursor cursor) {
        if (cursor != null) {
            // video_id holds the server's "id" field written in handleResponse and is passed to
            // the detail screen as the "id" extra.
            String id = cursor.getString(cursor.getColumnIndex("video_id"));
            hostActivity.startActivity(new Intent(hostActivity, VideoDetailActivity.class).putExtra("id", id));
        }
    }

    @Override
    protected void initContentView(LayoutInflater inflater, View contentView) {
        setAutoRefresh(true);
        // Requires the arguments bundle set by newInstance.
        isHome = getArguments().getBoolean("is_home");
        ((ImageView) topView).setImageResource(R.drawable.list_top_new_icon);
        keyWord = getArguments().getString("key_word");
        // Stays hidden until onNoCacheData shows it after an empty first page.
        emptyView.setVisibility(View.GONE);
        recyclerView.setClickable(true);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(View v, int position) {
        super.onItemClick(v, position);
    }

    private VideoListNewAdapter adapter11;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means the super call starts from an empty menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected BaseListAdapter createAdapter2() {
        adapter11 = new VideoListNewAdapter(hostActivity, null);
        return adapter11;
    }

    @Override
    protected boolean handleResponse(JSONObject jo) {
        // Starts true, and each failure branch below switches it to false.
        boolean isHasData = true;
        if (ResponseChecker.isSuccess(jo)) {
            JSONArray array = null;
            JSONObject users = null;
            try {
                // optJSONObject returns null for a missing "data" key, so the chained call throws,
                // the catch swallows it, array stays null and the method returns false.
                array = jo.optJSONObject("data").optJSONArray("rows");
                users = jo.optJSONObject("data").optJSONObject("users");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (array != null) {
                int questionCount = array.length();
                ContentResolver resolver = hostActivity.getContentResolver();
                ContentValues[] contentValues = new ContentValues[questionCount];
                // Example: pageNo 1 with rows [] clears the cached rows and shows the empty view;
                // pageNo 3 with rows [] shows a "no more" toast; both return false.
                if (questionCount <= 0 && pageNo == 1) {
                    // Removing the cached rows of this type keeps earlier results from showing
                    // once the server reports none.
                    hostActivity.getContentResolver().delete(BeautifulContract.VideoListTable.CONTENT_URI, "type =? ",
                            new String[]{listTag});
                    onNoCacheData();
                    isHasData = false;
                } else if (questionCount <= 0 && pageNo > 1) {
                    ToastUtils.showText(hostActivity,"没有更多了");
                    isHasData = false;
                } else {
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
                            // pick it up.
                            values.put("type", listTag);
                            JSONArray labelArray = questionJSON.optJSONArray("labels");
                            // The label column is filled with the array's JSON text only when the
                            // array has entries.
                            if (labelArray != null&& labelArray.length() > 0 ) {
                                values.put("label", labelArray.toString());
                            }

                            // The uploader is looked up in the "users" object under the row's
                            // user_id; if that lookup throws, the catch below keeps the fields
                            // already put and the row is still stored without user fields.
                            JSONObject userJSON = users.optJSONObject(questionJSON.optString("user_id"));
                            values.put("user_name",
                                    userJSON.optString("nickname"));
                            values.put("user_header",
                                    userJSON.optString("head_image"));
                            // Only the first row of page 1 is flagged first_page.
                            if (i == 0 && pageNo == 1) {
                                values.put("first_page", true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        contentValues[i] = values;
                    }
                    // The result stays true only when bulkInsert reports at least one inserted
                    // row.
                    if (resolver != null
                            && resolver.bulkInsert(BeautifulContract.VideoListTable.CONTENT_URI,
                            contentValues) > 0) {
                    } else {
                        isHasData = false;
                    }
                }
            } else {
                isHasData = false;
            }
        } else {
            isHasData = false;
        }
        return isHasData;
    }


    @Override
    protected void onRequestStart() {
        // 请求喜欢的视频列表
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(pageNo));
        params.put("size", String.valueOf(pageSize));
        // The token is sent only when one exists, so a request without it goes out with just page
        // and size.
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            params.put("token", UserManager.getToken());
        }
        ResponseChecker.getRequest(hostActivity,
                "https://api.app-server.example/beauty/api/v1/video/list_liked_video", params, requestCallback, false);
    }

    @Override
    protected void onNoCacheData() {
        // Checked because emptyView may be null when this runs.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, "暂无内容",
                    R.drawable.empty_view_no_result);
        }
    }

    @Override
    protected boolean shouldRequest(boolean empty, boolean endOfFile, long lastLoaded) {
        // Always true, so every load sends a request whatever the cache holds.
        return true;
    }

    @Override
    protected void onPrepareLoad() {
        // Notifies only for home instances that have a listener.
        if (isHome && homeListener != null) {
            homeListener.onHomeLoad();
        }
    }
}
