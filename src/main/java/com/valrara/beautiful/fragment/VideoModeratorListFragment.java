/*
 * Shows one moderator's videos under a header with that moderator's head image, name and
 * description. Each page is requested with listTag as user_id, and its rows are written to the
 * video table under the fixed type "8". A CursorLoader filtered on "8" feeds the adapter, so every
 * instance of this screen reads the same "8" rows. The header views are filled from the reply's
 * moderator object while the rows are parsed.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.activity.VideoDetailActivity;
import com.valrara.beautiful.adapter.VideoModeratorAdapter;
import com.valrara.beautiful.provider.BeautifulContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频达人介绍列表页面
 */
public class VideoModeratorListFragment extends BaseCursorListFragment {

    private VideoModeratorAdapter moderatorAdapter;
    /**
     * Notified by onPrepareLoad when one has been set.
     */
    private ModeratorRefreshListener refreshListener;

    /**
     * Header views, looked up in initContentView; they are null until then, which handleResponse
     * checks before writing to them.
     */
    private ImageView headerImage;
    private TextView nameView;
    private TextView descView;

    /**
     * Delegates to the base newInstance with load id 26, the given id, the item layout and a fresh
     * fragment.
     */
    public static BaseCursorListFragment newInstance(String id) {
        return newInstance(26, id, R.layout.base_fragment_item_layout1, new VideoModeratorListFragment());
    }

    /**
     * Filters on the constant "8" rather than listTag, matching the type every row gets in
     * handleResponse.
     */
    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        return new CursorLoader(hostActivity, BeautifulContract.VideoListTable.CONTENT_URI, null,
                "type=? ",
                new String[]{"8"}, null);
    }

    /**
     * Opens the detail screen for the tapped row's video_id; a null cursor is ignored.
     */
    @Override
    protected void onCursorItemClick(Cursor cursor) {
        if (cursor != null) {
            String id = cursor.getString(cursor.getColumnIndex("video_id"));
            hostActivity.startActivity(new Intent(hostActivity, VideoDetailActivity.class).putExtra("id", id));
        }
    }

    /**
     * The empty view stays hidden until onNoCacheData shows it. A header holding the image, name
     * and description views is added to the recycler.
     */
    @Override
    protected void initContentView(LayoutInflater inflater, View view) {
        setAutoRefresh(true);
        // top View set bg
        ((ImageView) topView).setImageResource(R.drawable.list_top_new_icon);

        emptyView.setVisibility(View.GONE);
        recyclerView.setClickable(true);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));

        // header pane
        View header = inflater.inflate(R.layout.video_moderator_header, null);
        recyclerView.addHeaderView(header);
        headerImage = (ImageView) header.findViewById(R.id.iv_header);
        nameView = (TextView) header.findViewById(R.id.tv_name);
        descView = (TextView) header.findViewById(R.id.tv_desc);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
    }

    /**
     * Clears any items already in the options menu before the base class runs.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Stores the adapter in moderatorAdapter and returns it to the base class.
     */
    @Override
    protected BaseListAdapter createAdapter2() {
        moderatorAdapter = new VideoModeratorAdapter(hostActivity, null);
        return moderatorAdapter;
    }

    /**
     * Parses one page into "8" rows and returns true only when bulkInsert reports inserted rows.
     * An unsuccessful reply, a missing "rows" array, an empty page or an insert of nothing all
     * return false.
     */
    @Override
    protected boolean handleResponse(JSONObject response) {
        if (ResponseChecker.isSuccess(response)) {
            JSONObject jo = response.optJSONObject("data");
            JSONArray ja = null;
            JSONObject info = null;

            // A missing "data" object throws here; the catch leaves ja null and the method returns
            // false.
            try {
                ja = jo.optJSONArray("rows");
                // 获取达人信息
                info = jo.optJSONObject("video_moderator");

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ja != null) {
                int len = ja.length();
                ContentResolver resolver = hostActivity.getContentResolver();
                ContentValues[] values = new ContentValues[len];
                // An empty response on the first page clears the "8" rows and then shows the
                // empty view.
                if (len <= 0) {
                    if (pageNo == 1) {
                        hostActivity.getContentResolver().delete(BeautifulContract.VideoListTable.CONTENT_URI,
                                "type =? ",
                                new String[]{"8"});
                        onNoCacheData();
                    }
                    // Empty later pages also end here, returning false without a message and
                    // keeping the cached rows.
                    return false;
                }
                for (int i = 0; i < len; i++) {
                    JSONObject obj = ja.optJSONObject(i);
                    ContentValues value = new ContentValues();
                    try {
                        value.put("video_id", obj.optString("id"));
                        value.put("category_id", obj.optString("category_id"));
                        value.put("title", obj.optString("title"));
                        value.put("video_url", obj.optString("url"));
                        value.put("video_length", obj.optString("video_length"));
                        value.put("url", obj.optString("icon_url"));
                        value.put("original", obj.optString("original"));
                        value.put("view_number", obj.optString("view_size"));
                        value.put("like_size", obj.optString("like_size"));
                        value.put("created_at", obj.optString("created_at"));
                        value.put("recommend", obj.optString("recommend"));
                        // Every row uses type "8" whatever moderator was asked for, so
                        // createLoader finds it.
                        value.put("type", "8");
                        JSONArray ja_labels = obj.optJSONArray("labels");
                        if (ja_labels != null && ja_labels.length() > 0) {
                            value.put("label", ja_labels.toString());
                        }
                        // All rows share one author, so head image, name and description come from
                        // the "video_moderator" object. A missing object throws, and the row is
                        // stored with only the fields put so far.
                        String head_url = info.optString("head_image");
                        String name = info.optString("nickname");
                        String desc = info.optString("description");
                        // The header is rewritten with the same values for every row; Glide shows
                        // the default header image while loading.
                        if (headerImage != null && nameView != null && descView != null) {
                            nameView.setText(name);
                            descView.setText(desc);
                            Glide.with(hostActivity).load(head_url).dontAnimate().placeholder(R.drawable.default_header_img).into(headerImage);
                        }

                        // user_name and user_header come from the moderator, not from the row
                        // itself.
                        value.put("user_name", name);
                        value.put("user_header", head_url);

                        // Only the first row of page 1 is marked first_page.
                        if (i == 0 && pageNo == 1) {
                            value.put("first_page", true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    values[i] = value;
                }
                if (resolver != null && resolver.bulkInsert(BeautifulContract.VideoListTable.CONTENT_URI, values) > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sends page, size and listTag as user_id; the reply is handed to requestCallback.
     */
    @Override
    protected void onRequestStart() {

        Map<String, String> param = new HashMap<>();
        param.put("page", String.valueOf(pageNo));
        param.put("size", String.valueOf(pageSize));
        param.put("user_id", listTag);
        ResponseChecker.getRequest(hostActivity, "https://api.example/beauty/api/v1/video/list_video_by_id", param, requestCallback, false);
    }

    @Override
    protected void onNoCacheData() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, "暂无内容", R.drawable.empty_view_no_result);
        }
    }


    /**
     * Always true, so every load reaches the network whatever the pull direction or last update
     * time.
     */
    @Override
    protected boolean shouldRequest(boolean isPullDown, boolean isPullUp, long lastUpdatedTime) {
        return true;
    }

    /**
     * Notifies refreshListener before a load when one has been set.
     */
    @Override
    protected void onPrepareLoad() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Callback that onPrepareLoad invokes.
     */
    public interface ModeratorRefreshListener {
        void onRefresh();
    }
}
