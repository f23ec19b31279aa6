/*
 * Lists the signed-in user's system messages from the local message-notify content provider table,
 * with no network refresh. A CursorLoader feeds rows sorted by system_type into a MessageAdapter.
 * Tapping a row opens a screen chosen by its system_type, then clears that message's is_new flag.
 * A long press asks for confirmation before handing deletion to SystemMessageDeleteListener, and a
 * null or empty cursor switches the empty view to a no-data state.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.widgets.EmptyView;
import com.support.libs.widgets.MessageDialog;
import com.valrara.beautiful.R;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.HistoryRecordActivity;
import com.valrara.beautiful.activity.QuestionDetailActivity;
import com.valrara.beautiful.activity.VideoDetailActivity;
import com.valrara.beautiful.adapter.MessageAdapter;
import com.valrara.beautiful.provider.BeautifulContract;

import org.json.JSONObject;

/**
 * 消息的系统消息
 */
public class SystemMessageFragment extends com.support.libs.fragment.BaseCursorListFragment {

    public static BaseCursorListFragment newInstance() {
        // The same value 8 is passed both as the numeric argument and as its string form to the
        // base factory.
        return newInstance(8, String.valueOf(8), R.layout.base_fragment_item_layout1, new SystemMessageFragment());
    }

    @Override
    protected boolean handleResponse(JSONObject response) {
        // Every response is ignored and reported as unhandled, because the rows come from the
        // content provider loader.
        return false;
    }

    @Override
    protected void initContentView(LayoutInflater inflater, View rootView) {
        // Pull-to-refresh is turned off, so the list changes only when the loader delivers a new
        // cursor.
        setRefreshEnabled(false);
    }

    @Override
    protected android.support.v4.content.Loader<Cursor> createLoader(int id, Bundle args) {
        // A null projection returns all columns, and sorting by system_type keeps messages of one
        // kind together.
        return new android.support.v4.content.CursorLoader(hostActivity, BeautifulContract.MessageNotifyTable.CONTENT_URI,
                null, "userId=? ", new String[]{UserManager.getUserId()}, "system_type ASC ");
    }

    @Override
    protected void onCursorItemClick(Cursor cursor) {
        if (cursor != null) {
            // Example: system_type 4 with type_id "57" opens QuestionDetailActivity with topic_id
            // "57". Type 1 opens history without needing type_id. Unknown types open nothing but
            // can still be marked read.
            int system_type = cursor.getInt(cursor.getColumnIndex("system_type"));
            String type = cursor.getString(cursor.getColumnIndex("type_id"));
            if (system_type == 1) {
                startActivity(new Intent(hostActivity, HistoryRecordActivity.class));
            } else if (system_type == 3 || system_type == 4) { // 提问的跳转
                if (!TextUtils.isEmpty(type))
                    startActivity(new Intent(hostActivity, QuestionDetailActivity.class)
                            .putExtra("topic_id", type));
            } else if (system_type == 2 || system_type == 5) { // 视频
                if (!TextUtils.isEmpty(type))
                    hostActivity.startActivity(new Intent(hostActivity, VideoDetailActivity.class)
                            .putExtra("id", String.valueOf(type)));
            }

            // Marking read needs type_id, so a row with an empty type_id stays new even after type
            // 1 navigation. The update matches system_type, type_id and userId, so every row for
            // that same target is cleared together.
            if (!TextUtils.isEmpty(type)) {
                try {
                    ContentValues newVal = new ContentValues(1);
                    newVal.put("is_new", 0);
                    hostActivity.getContentResolver().update(BeautifulContract.MessageNotifyTable.CONTENT_URI,
                            newVal, "system_type =? AND type_id =? AND userId =? ",
                            new String[]{String.valueOf(system_type), type, UserManager.getUserId()});
                } catch (Exception ex) {
                    // A failed update is only logged, and navigation has already happened by this
                    // point.
                    ex.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onItemLongClick(View view, final int position) {
        MessageDialog.Builder builder = new MessageDialog.Builder(hostActivity);
        builder.setMessage("是否删除这条消息？");
        builder.setNegativeButton("取消").setPositiveButton("确定");
        // The listener receives this fragment and the long-pressed position, so it can find the
        // row to delete.
        builder.setOnButtonClickListener(new SystemMessageDeleteListener(this, position));
        builder.create().show();
    }

    @Override
    protected BaseListAdapter createAdapter2() {
        return new MessageAdapter(hostActivity, null);
    }

    @Override
    protected void onRequestStart() {

    }

    @Override
    protected void bindCursorData(Cursor cursor) {
        super.bindCursorData(cursor);
        // This runs after the base binding, so an empty result always ends with the no-data empty
        // view shown.
        if (cursor == null || cursor.getCount() == 0) {
            onNoCacheData();
        }
    }

    @Override
    protected void onNoCacheData() {
        if (emptyView != null) {
            // The click listener is cleared, so tapping the empty view does nothing.
            emptyView.setOnClickListener(null);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, "您还未收到任何系统消息哦~", R.drawable.empty_view_no_result);
        }
    }

}
