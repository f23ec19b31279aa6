/*
 * Shows a list of tasks that is read from the MissionTable content provider and refreshed from the
 * server. The listTag type drives every step. For "0" it fetches paged activity tasks as JSON
 * objects. For any other value it fetches daily tasks as comma-separated strings. Either way it
 * bulk-inserts rows tagged with that type, and createLoader reads back only rows of the same type,
 * so the adapter and the click handler see one type at a time. Clicks act only on type "0" rows:
 * they route by the stored task name to a screen, or close the host activity.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.utils.ToastUtils;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.activity.ListThemeActivity;
import com.valrara.beautiful.activity.MainActivity;
import com.valrara.beautiful.activity.SignInActivity;
import com.valrara.beautiful.activity.VideoRecord2Activity;
import com.valrara.beautiful.activity.VideoRecordActivity;
import com.valrara.beautiful.adapter.MissionAdapter;
import com.valrara.beautiful.adapter.DailyTaskAdapter;
import com.valrara.beautiful.provider.BeautifulContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员任务
 */

public class MissionListFragment extends BaseCursorListFragment {


    /**
     * Hands the given type to the base-class factory, together with the list id and the item
     * layout used for rows.
     */
    public static BaseCursorListFragment newInstance(String type) {

        BaseCursorListFragment fragment = new MissionListFragment();

        return newInstance(33, type, R.layout.base_fragment_item_layout1, fragment);
    }


    @Override
    protected BaseListAdapter createAdapter2() {
        // Adapter choice must match the branch in onRequestStart and handleResponse, since both key off
        // the same type value.
        if (TextUtils.equals(listTag, "0")) {
            // Both adapters start with no cursor; rows reach them through the loader built in
            // createLoader.
            return new DailyTaskAdapter(hostActivity, null);
        } else {
            return new MissionAdapter(hostActivity, null);
        }

    }

    @Override
    protected void onRequestStart() {

        // Type "0" asks for list_activity_task and any other type for list_daily_task; the
        // response shapes differ, so handleResponse branches the same way.
        if (TextUtils.equals(listTag, "0")) {
            Map<String, String> params = new HashMap<>();
            // Paging comes from the base-class pageNo and pageSize fields, and both branches send
            // the same two parameters.
            params.put("page", String.valueOf(pageNo));
            params.put("size", String.valueOf(pageSize));
            ResponseChecker.getRequest(hostActivity,
                    "https://api.server.example/beauty/api/v1/task/list_activity_task",
                    params, requestCallback,
                    false);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("page", String.valueOf(pageNo));
            params.put("size", String.valueOf(pageSize));
            ResponseChecker.getRequest(hostActivity,
                    "https://api.server.example/beauty/api/v1/task/list_daily_task",
                    params, requestCallback,
                    false);
        }

    }

    @Override
    protected boolean handleResponse(JSONObject data) {

        if (ResponseChecker.isSuccess(data)) {

            if (TextUtils.equals(listTag, "0")) {
                JSONArray array = data.optJSONObject("data").optJSONArray("activity_tasks");

                int size = array.length();
                // An empty first page deletes the cached rows of this type and shows the empty
                // view. An empty later page only shows a toast and keeps the cached rows.
                if (size <= 0 && pageNo == 1) {

                    ContentResolver cr = hostActivity.getContentResolver();
                    cr.delete(BeautifulContract.MissionTable.CONTENT_URI,
                            "type =? ", new String[]{listTag});

                    onNoCacheData();
                    return false;
                } else if (size <= 0 && pageNo > 1) {
                    ToastUtils.showText(hostActivity, "没有更多了");
                    return false;
                }

                ContentResolver cr = hostActivity.getContentResolver();

                // One ContentValues per task, so all tasks on the page are written in a single
                // bulkInsert call.
                ContentValues[] values = new ContentValues[size];
                for (int i = 0; i < size; i++) {

                    JSONObject obj = array.optJSONObject(i);

                    ContentValues value = new ContentValues();
                    try {

                        value.put("mission_id", obj.optString("id"));
                        // The task name is stored in item_pic; onCursorItemClick reads that column to
                        // decide where to navigate.
                        value.put("item_pic", obj.optString("name"));
                        value.put("image", obj.optString("pic"));
                        value.put("activity_type", obj.optString("type"));
                        value.put("create_time", obj.optString("created_at"));
                        value.put("description", obj.optString("description"));
                        value.put("type", listTag);

                        // Only the first row of page 1 gets first_page; rows on later pages never
                        // set it.
                        if (i == 0 && pageNo == 1) {
                            value.put("first_page", true);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    values[i] = value;
                }

                if (cr != null) {
                    // The inserted count is not used, and handleResponse returns false on every
                    // path.
                    if (cr.bulkInsert(BeautifulContract.MissionTable.CONTENT_URI, values) > 0) {

                    }
                }
            } else {

                // Daily tasks arrive as a plain array of strings directly under data, not under a
                // nested object.
                JSONArray array = data.optJSONArray("data");

                int size = array.length();
                // Unlike type "0", an empty daily array neither clears cached rows nor shows the
                // empty view; it bulk-inserts a zero-length array.
                ContentResolver cr = hostActivity.getContentResolver();

                ContentValues[] values = new ContentValues[size];
                for (int i = 0; i < size; i++) {

                    String length = array.optString(i);

                    ContentValues value = new ContentValues();
                    try {
                        // A comma part containing the points marker goes to point, and any other
                        // part goes to item_pic. Example: "A,10美分" gives item_pic "A" and point
                        // "10美分". With several non-marker parts the last one wins, because put
                        // replaces the earlier value.
                        String[] spls = length.split(",");
                        for (String info : spls) {
                            if (info.contains("美分"))
                                value.put("point", info);
                            else
                                value.put("item_pic", info);
                        }

                        value.put("type", listTag);

                        if (i == 0 && pageNo == 1) {
                            value.put("first_page", true);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    values[i] = value;
                }

                if (cr != null) {
                    if (cr.bulkInsert(BeautifulContract.MissionTable.CONTENT_URI, values) > 0) {

                    }
                }
            }


        }

        return false;
    }

    @Override
    protected Loader<Cursor> createLoader(int arg0, Bundle arg1) {

        // The selection keeps only rows whose type equals listTag, the same value handleResponse
        // writes and deletes by. Rows use the provider's default order.
        return new CursorLoader(hostActivity, BeautifulContract.MissionTable.CONTENT_URI,
                null,
                "type =? ",
                new String[]{listTag},
                null);

    }

    @Override
    protected void onNoCacheData() {
        // Does nothing while emptyView is null.
        if (emptyView != null) {

            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, "没有任务",
                    R.drawable.empty_view_no_result);
        }
    }

    @Override
    protected void onCursorItemClick(Cursor cursor) {

        // Only type "0" rows react; daily rows and a null cursor are ignored.
        if (!TextUtils.equals(listTag, "0") || cursor == null) {
            return;
        }

        // Matches the stored name against four fixed task names; any other name does nothing.
        String name = cursor.getString(cursor.getColumnIndex("item_pic"));
        if (TextUtils.equals("签到", name)) {
            startActivity(new Intent(hostActivity, SignInActivity.class));
        } else if (TextUtils.equals("上传视频", name)) {
            // The alternate recorder opens only on devices accepted by the MainActivity device
            // check and on API 21 or later. All other devices get VideoRecordActivity.
            if (MainActivity.isLetvOrHuaweiDevice() && Build.VERSION.SDK_INT >= 21) {
                startActivity(new Intent(hostActivity, VideoRecord2Activity.class));
            } else {
                startActivity(new Intent(hostActivity, VideoRecordActivity.class));
            }

        } else if (TextUtils.equals("产品试用", name)) {

            // This name closes the host activity instead of opening a new screen.
            getActivity().finish();

        } else if (TextUtils.equals("吐槽", name)) {

            Intent intent = new Intent(hostActivity, ListThemeActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void initContentView(LayoutInflater arg0, View arg1) {
        // canLoadMore is cleared for every type, even though handleResponse still branches on
        // pageNo above 1.
        canLoadMore = false;
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));

        // Only type "1" gets the daily header; other non-"0" types use the daily adapter without
        // one.
        if (TextUtils.equals("1", listTag)) {
            View headerView = arg0.inflate(R.layout.daily_mission_header, null);
            recyclerView.addHeaderView(headerView);
        }
    }

}
