/*
 * Shows a paged video list backed by the local video table. Each network page is parsed into rows
 * tagged with listTag and bulk-inserted, and a CursorLoader filtered on the same tag feeds the
 * adapter, so the screen redraws from the table rather than from the reply. Every load goes to the
 * network. The tag "5" uses the liked-videos request; any other tag uses the general list request
 * and also asks for the moderator list, whose reply goes to a separate listener. A header with
 * three moderator slots opens the moderator screen for the tapped slot.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.utils.StatusBarUtils;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.VideoDetailActivity;
import com.valrara.beautiful.activity.VideoModeratorActivity;
import com.valrara.beautiful.adapter.VideoListNewAdapter;
import com.valrara.beautiful.provider.BeautifulContract;
import com.valrara.beautiful.widget.ThreeItemDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoListNewFragment extends BaseCursorListFragment {

    private VideoListNewAdapter videoAdapter;
    /**
     * Read from the arguments in initContentView; decides whether onPrepareLoad notifies
     * refreshListener.
     */
    private boolean isHome;
    private HomeRefreshListener refreshListener;

    private String keyWord;
    // header
    ImageView headerIcon1, headerIcon2, headerIcon3;
    /**
     * Name views of the three header slots, found in initContentView.
     */
    TextView headerName1, headerName2, headerName3;
    /**
     * Values handed to the moderator screen when slot 1, 2 or 3 is tapped; like all fields they
     * start as null, so a tap before they are set sends null extras.
     */
    String name1, name2, name3;
    String head1, head2, head3;
    String id1, id2, id3;

    /**
     * Builds an instance whose arguments carry the load id twice, as "tagId" text and as the int
     * "load_id", plus the home flag and the list layout; the Bundle is sized for these four
     * entries.
     */
    public static BaseCursorListFragment newInstance(int loadId, boolean isHome) {
        VideoListNewFragment fragment = new VideoListNewFragment();
        Bundle bundle = new Bundle(4);
        bundle.putString("tagId", String.valueOf(loadId));
        bundle.putInt("load_id", loadId);
        bundle.putBoolean("is_home", isHome);
        bundle.putInt("layoutResId", R.layout.fragment_video_list_layout);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Selects only rows whose type column equals listTag, the same value handleResponse writes
     * into each row, so each tag sees just its own list.
     */
    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        return new CursorLoader(hostActivity, BeautifulContract.VideoListTable.CONTENT_URI, null,
                "type=? ",
                new String[]{listTag}, null);
    }

    /**
     * Opens the detail screen with the video_id of the tapped row; a null cursor is ignored.
     */
    @Override
    protected void onCursorItemClick(Cursor cursor) {
        if (cursor != null) {
            String id = cursor.getString(cursor.getColumnIndex("video_id"));
            hostActivity.startActivity(new Intent(hostActivity, VideoDetailActivity.class).putExtra("id", id));
        }
    }

    private Toolbar toolbar;
    private TextView toolbarTitle;

    /**
     * The empty view starts hidden, and only onNoCacheData shows it. The header is added to the
     * recycler before its three slots are wired to onClick.
     */
    @Override
    protected void initContentView(LayoutInflater inflater, View view) {
        setAutoRefresh(true);
        isHome = getArguments().getBoolean("is_home");
        // top View set bg
        ((ImageView) topView).setImageResource(R.drawable.list_top_new_icon);

        keyWord = getArguments().getString("key_word");

        emptyView.setVisibility(View.GONE);
        recyclerView.setClickable(true);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));

        initToolbar(view);

        // header pane
        View header = inflater.inflate(R.layout.video_fragment_header, null);
        recyclerView.addHeaderView(header);
        headerIcon1 = (ImageView) header.findViewById(R.id.iv_header1);
        headerIcon2 = (ImageView) header.findViewById(R.id.iv_header2);
        headerIcon3 = (ImageView) header.findViewById(R.id.iv_header3);
        headerName1 = (TextView) header.findViewById(R.id.tv_name1);
        headerName2 = (TextView) header.findViewById(R.id.tv_name2);
        headerName3 = (TextView) header.findViewById(R.id.tv_name3);

        header.findViewById(R.id.ll_header1).setOnClickListener(this);
        header.findViewById(R.id.ll_header2).setOnClickListener(this);
        header.findViewById(R.id.ll_header3).setOnClickListener(this);
    }

    /**
     * Each header slot opens the moderator screen with its own id, name and head values.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_header1:
                hostActivity.startActivity(new Intent(hostActivity, VideoModeratorActivity.class)
                        .putExtra("id", id1).putExtra("name", name1).putExtra("head", head1));
                break;
            case R.id.ll_header2:
                hostActivity.startActivity(new Intent(hostActivity, VideoModeratorActivity.class)
                        .putExtra("id", id2).putExtra("name", name2).putExtra("head", head2));
                break;
            case R.id.ll_header3:
                hostActivity.startActivity(new Intent(hostActivity, VideoModeratorActivity.class)
                        .putExtra("id", id3).putExtra("name", name3).putExtra("head", head3));
                break;
        }

    }

    /**
     * Sets up the fragment's own toolbar: an empty built-in title with the text in a separate
     * title view, and top padding equal to the status bar height on KitKat and later.
     */
    private void initToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setHasOptionsMenu(true);
        if (isKitKatOrLater) {
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(hostActivity);
            toolbar.setPadding(0, statusBarHeight, 0, 0);
        }

        toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
        toolbar.inflateMenu(R.menu.menu_main);
        // getItem works by position, so menu_main needs at least two items, and the two hidden
        // ones are simply the first two in its order.
        MenuItem searchItem = toolbar.getMenu().getItem(1);
        MenuItem filterItem = toolbar.getMenu().getItem(0);

        searchItem.setVisible(false);
        filterItem.setVisible(false);
        toolbarTitle.setText("美咖秀");
        // The right-hand text button gets a VideoListNewRefreshListener bound to this fragment.
        view.findViewById(R.id.tv_right_button).setOnClickListener(new VideoListNewRefreshListener(this));
    }


    /**
     * Offers three choices in a dialog; the selection is handled by VideoListNewPickListener.
     */
    final void showUploadDialog() {
        ThreeItemDialog dialog = new ThreeItemDialog(hostActivity, "视频上传", "视频拍摄", "取消");
        dialog.setItemSelectedListener(new VideoListNewPickListener(this));
        dialog.show();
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
     * Keeps the created adapter in videoAdapter while also returning it to the base class.
     */
    @Override
    protected BaseListAdapter createAdapter2() {
        videoAdapter = new VideoListNewAdapter(hostActivity, null);
        return videoAdapter;
    }

    /**
     * Writes one reply page into the video table. Returns true only when bulkInsert reports at
     * least one inserted row; an unsuccessful reply, a missing "rows" array, an empty page or an
     * insert of nothing all return false.
     */
    @Override
    protected boolean handleResponse(JSONObject response) {
        if (ResponseChecker.isSuccess(response)) {
            JSONObject jo = response.optJSONObject("data");
            JSONArray ja = null;
            JSONObject userList = null;

            try {
                // A missing "data" object throws inside this try, leaving ja null so the method
                // ends with false.
                ja = jo.optJSONArray("rows");
                // 获取达人列表
                userList = jo.optJSONObject("users");

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ja != null) {
                int len = ja.length();
                ContentResolver resolver = hostActivity.getContentResolver();
                ContentValues[] values = new ContentValues[len];
                // An empty first page deletes this tag's cached rows and shows the empty view; an
                // empty later page only shows a "no more" toast and keeps what is cached.
                if (len <= 0
                        && pageNo == 1) {
                    hostActivity.getContentResolver().delete(BeautifulContract.VideoListTable.CONTENT_URI,
                            "type =? ",
                            new String[]{listTag});
                    onNoCacheData();
                    return false;
                }
                if (len <= 0
                        && pageNo > 1) {
                    ToastUtils.showText(hostActivity, "没有更多了");
                    return false;
                }
                // The catch below still stores value, so each row keeps the fields put before any
                // exception; e.g. a row whose user_id is missing from "users" is inserted without
                // user_name or user_header.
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
                        // createLoader filters on this column, so rows inserted under another tag
                        // never appear in this list.
                        value.put("type", listTag);
                        JSONArray ja_labels = obj.optJSONArray("labels");
                        // Labels are stored as the array's JSON text, and only when the array is
                        // non-empty.
                        if (ja_labels != null && ja_labels.length() > 0) {
                            value.put("label", ja_labels.toString());
                        }
                        // The "users" object is keyed by user id; each row takes its author's
                        // nickname and head image from it.
                        JSONObject userInfo = userList.optJSONObject(obj.optString("user_id"));
                        value.put("user_name", userInfo.optString("nickname"));
                        value.put("user_header", userInfo.optString("head_image"));

                        // Only the first row of page 1 is marked first_page.
                        if (i == 0 && pageNo == 1) {
                            value.put("first_page", true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    values[i] = value;
                }
                // bulkInsert returns the number of rows inserted, so a count of zero falls through
                // to false.
                if (resolver != null && resolver.bulkInsert(BeautifulContract.VideoListTable.CONTENT_URI, values) > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Replies to the moderator request go here instead of to requestCallback.
     */
    protected ResponseListener responseListener = new VideoListNewUsersResponseListener(this);

    /**
     * Sends page and size, plus the token when the user has one. Tag "5" requests the liked videos
     * only; any other tag requests the general video list and, in the same call, the moderator
     * list.
     */
    @Override
    protected void onRequestStart() {

        Map<String, String> param = new HashMap<>();
        param.put("page", String.valueOf(pageNo));
        param.put("size", String.valueOf(pageSize));

        if (!TextUtils.isEmpty(UserManager.getToken())) {
            param.put("token", UserManager.getToken());
        }

        if (TextUtils.equals(String.valueOf(5), listTag)) {
            ResponseChecker.getRequest(hostActivity, "https://api.example/beauty/api/v1/video/list_liked_video", param, requestCallback, false);
        } else {
            ResponseChecker.getRequest(hostActivity, "https://api.example/beauty/api/v1/video/list_video", param, requestCallback, false);
            loadModeratorVideos();
        }
    }

    /**
     * 请求达人介绍接口
     */
    public synchronized void loadModeratorVideos() {
        // Asks for the moderator list with the list's current page and size; the method is
        // synchronized on the fragment.
        Map<String, String> param = new HashMap<>();
        param.put("page", String.valueOf(pageNo));
        param.put("size", String.valueOf(pageSize));
        ResponseChecker.getRequest(hostActivity, "https://api.example/beauty/api/v1/video/list_video_moderator", param, responseListener, false);
    }

    @Override
    protected void onNoCacheData() {
        // Guarded so a call without an empty view does nothing.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, "暂无内容", R.drawable.empty_view_no_result);
        }
    }


    /**
     * Always true, so every pull, up or down, reaches the network whatever the last update time.
     */
    @Override
    protected boolean shouldRequest(boolean isPullDown, boolean isPullUp, long lastUpdatedTime) {
        return true;
    }

    /**
     * Only a home instance notifies refreshListener, and only when one has been set.
     */
    @Override
    protected void onPrepareLoad() {
        if (isHome) {
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
    }

    /**
     * Callback that a home list notifies from onPrepareLoad.
     */
    public interface HomeRefreshListener {
        void onRefresh();
    }
}
