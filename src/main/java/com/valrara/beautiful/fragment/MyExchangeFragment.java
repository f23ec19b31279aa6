/*
 * Shows the signed-in user's exchange records, stored as SignShopItemTable rows with type "3" and
 * the current user id. onRequestStart fetches a page of orders using the user's token.
 * handleResponse copies each order's nested item, plus the order time, into that table with one
 * bulkInsert. createLoader reads back rows with the same type and user. An empty first page
 * deletes this user's cached type "3" rows and shows the empty view.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;

import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.adapter.GiftAdapter;
import com.valrara.beautiful.provider.BeautifulContract;
import com.valrara.beautiful.account.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyExchangeFragment extends BaseCursorListFragment {

    public static BaseCursorListFragment newInstance() {
        BaseCursorListFragment fragment = new MyExchangeFragment();

        // 32 serves both as the list id and, as a string, as the type given to the base factory.
        String type = String.valueOf(32);
        return newInstance(32, type, R.layout.base_fragment_item_layout1, fragment);
    }

    @Override
    protected BaseListAdapter createAdapter2() {
        return new GiftAdapter(hostActivity, null);
    }

    @Override
    protected void onRequestStart() {

        Map<String, String> params = new HashMap<>();
        // The token from UserManager ties the request to the signed-in user.
        params.put("token", UserManager.getToken());
        params.put("page", String.valueOf(pageNo));
        params.put("size", String.valueOf(pageSize));
        ResponseChecker.getRequest(hostActivity,
                "https://api.server.example/beauty/api/v1/store/my_list_order",
                params, requestCallback,
                false);


    }

    @Override
    protected boolean handleResponse(JSONObject data) {

        boolean result = false;
        JSONObject responseData = data.optJSONObject("data");

        // If rows is absent, size is 0 and the block below is skipped, so nothing is written and
        // false is returned.
        JSONArray array = responseData.optJSONArray("rows");

        int size = array != null ? array.length() : 0;

        if (array != null) {

            ContentResolver cr = hostActivity.getContentResolver();

            ContentValues[] values = new ContentValues[size];

            // Empty rows on page 1 clear the cache and show the empty view. On later pages nothing
            // happens and false is returned.
            if (size <= 0) {
                if (pageNo == 1) {
                    ContentResolver r = hostActivity.getContentResolver();
                    r.delete(BeautifulContract.SignShopItemTable.CONTENT_URI,
                            "type=? AND user_id=? ",
                            new String[]{"3", UserManager.getUserId()});

                    onNoCacheData();
                    result = false;
                    return result;
                }

            } else {
                for (int i = 0; i < size; i++) {

                    // Each row wraps the product under item and carries the order's created_at
                    // beside it. The time therefore comes from the outer row and all other fields
                    // from the inner item.
                    JSONObject obj = array.optJSONObject(i).optJSONObject("item");
                    String time = array.optJSONObject(i).optString("created_at");

                    ContentValues value = new ContentValues();
                    try {
                        value.put("item_id", obj.optString("id"));
                        value.put("item_name", obj.optString("name"));
                        value.put("item_pic", obj.optString("pic"));
                        value.put("item_point", obj.optString("points"));
                        value.put("item_surplus", obj.optString("surplus"));
                        // item_surplus and item_number are both filled from the surplus field.
                        value.put("item_number", obj.optString("surplus"));
                        value.put("time", time);
                        // user_id and type "3" must match the selection in createLoader and in the
                        // delete above, or the rows will neither show nor be cleared.
                        value.put("user_id", UserManager.getUserId());
                        value.put("type", "3");

                        //单独标记第一页的第一条数据
                        if (i == 0 && pageNo == 1) {
                            value.put("first_page", true);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    values[i] = value;
                }

                if (cr != null) {
                    // Returns true only when at least one row was inserted; every other path
                    // returns false.
                    if (cr.bulkInsert(BeautifulContract.SignShopItemTable.CONTENT_URI, values) > 0) {
                        result = true;
                        return result;
                    }
                }
            }


        }

        return result;
    }

    @Override
    protected Loader<Cursor> createLoader(int arg0, Bundle arg1) {

        return new CursorLoader(hostActivity, BeautifulContract.SignShopItemTable.CONTENT_URI,
                null,
                "type=? AND user_id=? ",
                new String[]{"3", UserManager.getUserId()},
                null);

    }

    @Override
    protected void onNoCacheData() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, "您还没有兑换记录，赶紧去美分商城兑换吧～",
                    R.drawable.empty_view_no_result);
        }
    }

    @Override
    protected void initContentView(LayoutInflater arg0, View arg1) {

    }

    @Override
    protected void onCursorItemClick(Cursor cursor) {

    }

    @Override
    protected boolean shouldRequest(boolean isUp, boolean isDown, long timePeriod) {
        // Returns true whatever the arguments, so the base class is never told to skip a request.
        return true;
    }
}
