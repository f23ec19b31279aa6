/*
 * Complaint list backed by a CursorLoader over ComplaintListTable rows whose type is 0.
 * onRequestStart fetches one page of complaints and also the theme list. handleResponse turns each
 * complaint, its first two image urls and its matching user into ContentValues and bulk-inserts
 * them into the provider, where the loader reads them. A header holds three theme topics and a
 * more link; clicks open ThemeDetailActivity with the package-private theme ids and names, or
 * ListThemeActivity. When built with is_home true, each prepared load notifies a RefreshListener
 * if one is set.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.ListThemeActivity;
import com.valrara.beautiful.activity.ThemeDetailActivity;
import com.valrara.beautiful.adapter.ComplaintAdapter;
import com.valrara.beautiful.provider.BeautifulContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 她说列表
 */
public class SheSayListFragment extends BaseCursorListFragment {

    /**
     * Handles the theme list reply apart from requestCallback. It is given this fragment, whose
     * package-private theme fields are reachable from the same package.
     */
    protected ResponseListener themeListListener = new SheSayThemesListener(this);
    TextView topicView1;
    TextView topicView2;
    TextView topicView3;
    /**
     * The ids and names stay null until assigned, so a topic clicked before then starts
     * ThemeDetailActivity with null extras.
     */
    String themeId1;
    String themeId2;
    String themeId3;
    String themeName1;
    String themeName2;
    String themeName3;
    LinearLayout themeLayout1;
    LinearLayout themeLayout2;
    LinearLayout themeLayout3;
    private ComplaintAdapter complaintAdapter;
    private boolean isHome;
    private RefreshListener refreshListener;

    /**
     * The loader id is stored twice, as the string tagId and the int load_id. is_home decides
     * whether onPrepareLoad notifies the listener. The Bundle is sized for these four entries.
     */
    public static BaseCursorListFragment newInstanceWithTag(int loader, boolean isHome) {
        SheSayListFragment fragment = new SheSayListFragment();
        Bundle bundle = new Bundle(4);
        bundle.putString("tagId", String.valueOf(loader));
        bundle.putInt("load_id", loader);
        bundle.putBoolean("is_home", isHome);
        bundle.putInt("layoutResId", R.layout.fragment_tucao_list_layout);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Ignores the id and args and queries every column of rows with type 0 in the provider's
     * default order; handleResponse writes rows with that same type.
     */
    @Override
    protected android.support.v4.content.Loader<Cursor> createLoader(int loaderId, Bundle args) {
        return new android.support.v4.content.CursorLoader(hostActivity,
                BeautifulContract.ComplaintListTable.CONTENT_URI,
                null,
                "type=? ",
                new String[]{"0"},
                null);
    }

    @Override
    protected void onCursorItemClick(Cursor c) {
    }

    /**
     * Reports to the base class that no further pages exist.
     */
    @Override
    protected boolean hasMoreData() {
        return false;
    }

    @Override
    protected void initContentView(LayoutInflater inflater, View rootView) {
        setAutoRefresh(true);
        // Arguments come from newInstanceWithTag, which sets is_home.
        isHome = getArguments().getBoolean("is_home");
        ((ImageView) topView).setImageResource(R.drawable.list_top_new_icon);
        // Hidden at start; onNoCacheData shows it again when the first page comes back empty.
        emptyView.setVisibility(View.GONE);
        recyclerView.setClickable(true);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        View complaintHeader = inflater.inflate(R.layout.complaint_fragment_header, null);
        recyclerView.addHeaderView(complaintHeader);
        topicView1 = (TextView) complaintHeader.findViewById(R.id.tv_theme_topic1);
        topicView2 = (TextView) complaintHeader.findViewById(R.id.tv_theme_topic2);
        topicView3 = (TextView) complaintHeader.findViewById(R.id.tv_theme_topic3);
        themeLayout1 = (LinearLayout) complaintHeader.findViewById(R.id.ll_theme1);
        themeLayout2 = (LinearLayout) complaintHeader.findViewById(R.id.ll_theme2);
        themeLayout3 = (LinearLayout) complaintHeader.findViewById(R.id.ll_theme3);
        complaintHeader.findViewById(R.id.tv_more).setOnClickListener(this);
        complaintHeader.findViewById(R.id.tv_theme_topic1).setOnClickListener(this);
        complaintHeader.findViewById(R.id.tv_theme_topic2).setOnClickListener(this);
        complaintHeader.findViewById(R.id.tv_theme_topic3).setOnClickListener(this);
    }

    /**
     * Each topic view opens ThemeDetailActivity through the host activity with its paired id and
     * name. The more link starts ListThemeActivity through the fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_theme_topic1:
                hostActivity.startActivity(new Intent(hostActivity, ThemeDetailActivity.class)
                        .putExtra("id", themeId1)
                        .putExtra("name", themeName1));
                break;
            case R.id.tv_theme_topic2:
                hostActivity.startActivity(new Intent(hostActivity, ThemeDetailActivity.class)
                        .putExtra("id", themeId2)
                        .putExtra("name", themeName2));
                break;
            case R.id.tv_theme_topic3:
                hostActivity.startActivity(new Intent(hostActivity, ThemeDetailActivity.class)
                        .putExtra("id", themeId3)
                        .putExtra("name", themeName3));
                break;
            case R.id.tv_more:
                startActivity(new Intent(hostActivity, ListThemeActivity.class));
                break;
        }
    }

    /**
     * Reloads only when both the request code and the result code are 123. onRequestStart then
     * fetches the complaint page and the themes again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && resultCode == 123) {
            onRequestStart();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
    }

    /**
     * Clears items already in the menu before the base class adds its own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The adapter starts without a cursor; it is kept in complaintAdapter as well as returned.
     */
    @Override
    protected BaseListAdapter createAdapter2() {
        complaintAdapter = new ComplaintAdapter(hostActivity, null);
        return complaintAdapter;
    }

    /**
     * Stores the page in the provider rather than in memory and returns false whatever was stored.
     * If code is 0 and the first page is empty, it deletes all type 0 rows and shows the empty
     * view. An empty later page only shows a toast. Any exception, such as a missing data object,
     * is caught and printed.
     */
    @Override
    protected boolean handleResponse(JSONObject response) {
        JSONObject result = response.optJSONObject("result");
        JSONObject object = null;
        try {
            if (result.optInt("code") == 0) {
                object = response.optJSONObject("data");
                JSONArray rowsArray = object.optJSONArray("rows");
                JSONArray userArray = object.optJSONArray("users");
                int length = rowsArray.length();
                if (length <= 0 && pageNo == 1) {
                    hostActivity.getContentResolver().delete(BeautifulContract.ComplaintListTable.CONTENT_URI, "type =? ", new String[]{"0"});
                    onNoCacheData();
                } else if (length <= 0 && pageNo > 1) {
                    ToastUtils.showText(hostActivity, "没有更多了");
                } else {
                    // Each row becomes one ContentValues with type 0. A failure inside a row is
                    // caught for that row alone, so its partly filled values are still saved and
                    // the remaining rows continue.
                    ContentResolver contentResolver = hostActivity.getContentResolver();
                    ContentValues[] saveValues = new ContentValues[length];
                    JSONObject tempJson = null;
                    for (int i = 0; i < length; i++) {
                        tempJson = rowsArray.optJSONObject(i);
                        ContentValues cv = new ContentValues();
                        try {
                            cv.put("complain_id", tempJson.optString("id"));
                            cv.put("title", tempJson.optString("title"));
                            cv.put("type", "0");
                            cv.put("created_at", tempJson.optString("created_at"));
                            cv.put("dislike_number", tempJson.optString("dislike_num"));
                            cv.put("like_number", tempJson.optString("like_num"));
                            cv.put("like_state", tempJson.optString("like_state"));
                            // content is itself a JSON string, and only the first two entries of
                            // its images array are used. Example: images [{url:a},{url:b},{url:c}]
                            // stores a as image1 and b as image2 and ignores c; a single entry
                            // sets only image1.
                            String content = tempJson.optString("content");
                            if (!TextUtils.isEmpty(content)) {
                                JSONObject contentJson = new JSONObject(content);
                                if (contentJson != null) {
                                    JSONArray imagesJsonArray = contentJson.optJSONArray("images");
                                    if (imagesJsonArray != null && imagesJsonArray.length() > 0) {
                                        JSONObject contentJsonObject = new JSONObject(imagesJsonArray.get(0).toString());
                                        cv.put("image1", contentJsonObject.optString("url"));
                                        if (imagesJsonArray.length() > 1) {
                                            contentJsonObject = new JSONObject(imagesJsonArray.get(1).toString());
                                            cv.put("image2", contentJsonObject.optString("url"));
                                        }
                                    }

                                }
                            }
                            // The author fields come from the separate users array, matched by id.
                            // With no match they are left out; if several users share the id, the
                            // last one wins.
                            String userId = tempJson.optString("user_id");
                            JSONObject tempUserObj = null;
                            int len = userArray.length();
                            for (int k = 0; k < len; k++) {
                                tempUserObj = userArray.optJSONObject(k);
                                String id = tempUserObj.optString("id");
                                if (TextUtils.equals(userId, id)) {
                                    cv.put("user_id", id);
                                    cv.put("user_header", tempUserObj.optString("head_image"));
                                    cv.put("user_name", tempUserObj.optString("nickname"));
                                }
                            }

                            // Only the first row of page 1 gets first_page set.
                            if (i == 0 && pageNo == 1) {
                                cv.put("first_page", true);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        saveValues[i] = cv;
                    }

                    if (contentResolver != null) {
                        int rows = contentResolver.bulkInsert(BeautifulContract.ComplaintListTable.CONTENT_URI, saveValues);
                        if (rows > 0) {

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends page, size, the fixed type 2 and the token when one exists. It then reloads the theme
     * list too, so every page request, including later pages, fetches the themes again.
     */
    @Override
    protected void onRequestStart() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageNo));
        params.put("type", "2");
        params.put("size", String.valueOf(pageSize));
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            params.put("token", UserManager.getToken());
        }
        ResponseChecker.getRequest(hostActivity, "https://api.example/app/api/v1/topic/list_complaint", params, requestCallback, false);
        loadThemes();
    }

    /**
     * Always asks for the first page of themes at the list's page size; the reply goes to
     * themeListListener, not requestCallback.
     */
    private void loadThemes() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("page", "1");
        params.put("size", String.valueOf(pageSize));
        ResponseChecker.getRequest(hostActivity, "https://api.example/app/api/v1/topic/list_theme", params, themeListListener, false);
    }

    /**
     * Shows the empty view in its no data state with the no-result image.
     */
    @Override
    protected void onNoCacheData() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, "暂无内容", R.drawable.empty_view_no_result);
        }
    }

    /**
     * A list whose tag is 21 always requests, even when force is false; any other tag follows the
     * base rule.
     */
    @Override
    protected boolean shouldRequest(boolean is1PullUp, boolean force, long currentTime) {
        return TextUtils.equals(String.valueOf(21), listTag) ? true : super.shouldRequest(is1PullUp, force, currentTime);
    }

    /**
     * Runs before each load and notifies only when is_home was true and a listener has been set.
     */
    @Override
    protected void onPrepareLoad() {
        if (isHome && refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Callback that onPrepareLoad fires for instances built with is_home true.
     */
    public interface RefreshListener{
        void onRefresh();
    }

}
