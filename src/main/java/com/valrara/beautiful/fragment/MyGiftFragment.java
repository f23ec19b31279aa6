/*
 * Lists prizes the logged-in user has redeemed, cached in SignShopItemTable under type "1" and the
 * current user id. onRequestStart requests a page of orders using the user's token. handleResponse
 * flattens each order's nested item, plus the order's own created_at, into one row and bulk
 * inserts the page. createLoader reads back rows with the same type and user id, so cached rows of
 * other users stay out of the list. An empty first page deletes this user's rows and shows the
 * empty view, and tapping a row does nothing.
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
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.adapter.GiftAdapter;
import com.valrara.beautiful.provider.BeautifulContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGiftFragment extends BaseCursorListFragment {
    public static BaseCursorListFragment newInstance() {
        MyGiftFragment fragment = new MyGiftFragment();
        // Passes 25 as the numeric argument and "24" as the string argument to the base factory;
        // the two differ here.
        return newInstance(25, String.valueOf(24), R.layout.base_fragment_item_layout1, fragment);
    }

    @Override
    protected void initContentView(LayoutInflater inflater, View contentView) {

    }

    /**
     * Always requests, whatever the cache holds.
     */
    @Override
    protected boolean shouldRequest(boolean cacheEmpty, boolean forceRequest, long lastRequestFailTime) {
        return true;
    }

    @Override
    protected BaseListAdapter createAdapter2() {
        return new GiftAdapter(hostActivity, null);
    }

    /**
     * The user id is fixed in the selection arguments when the loader is built, so the loader
     * keeps matching the user who was signed in at that moment.
     */
    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        return new CursorLoader(hostActivity, BeautifulContract.SignShopItemTable.CONTENT_URI, null, "type=? AND user_id=? ", new String[]{"1", UserManager.getUserId()}, null);
    }

    @Override
    protected void onRequestStart() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        params.put("page", String.valueOf(pageNo));
        params.put("size", String.valueOf(pageSize));
        String url = "https://api.example/beauty/api/v1/video/my_list_order";
        ResponseChecker.getRequest(hostActivity, url, params, requestCallback, false);
    }

    /**
     * No result code or ResponseChecker check is made, so the outcome depends only on data.rows;
     * it returns true only when bulkInsert inserts at least one row.
     */
    @Override
    protected boolean handleResponse(JSONObject json) {
        boolean requestSuccess = false;
        JSONObject data = json.optJSONObject("data");

        JSONArray jsonArray = data.optJSONArray("rows");
        int size = jsonArray != null ? jsonArray.length() : 0;
        if (jsonArray != null) {
            ContentResolver resolver = hostActivity.getContentResolver();
            ContentValues[] values = new ContentValues[size];
            // Only page 1 clears this user's cached rows when the page is empty; an empty later
            // page changes nothing and returns false.
            if (size <= 0) {
                if (pageNo == 1) {
                    hostActivity.getContentResolver().delete(BeautifulContract.SignShopItemTable.CONTENT_URI, "type=? AND user_id=? ", new String[]{"1", UserManager.getUserId()});
                    onNoCacheData();
                }
            } else {
                for (int i = 0; i < size; i++) {
                    JSONObject array = jsonArray.optJSONObject(i);
                    // Each element is an order; the prize fields come from its nested "item"
                    // object, while the time comes from the order itself. An order without "item"
                    // throws on the first put, and its slot gets an empty ContentValues.
                    JSONObject jsonObject = array.optJSONObject("item");
                    String time = array.optString("created_at");
                    ContentValues contentValue = new ContentValues();
                    try {
                        contentValue.put("item_id", jsonObject.optString("id"));
                        contentValue.put("item_name", jsonObject.optString("name"));
                        contentValue.put("item_pic", jsonObject.optString("pic"));
                        contentValue.put("item_point", jsonObject.optString("points"));
                        // item_surplus and item_number both receive the same "surplus" value.
                        contentValue.put("item_surplus", jsonObject.optString("surplus"));
                        contentValue.put("item_number", jsonObject.optString("surplus"));
                        contentValue.put("time", time);
                        // Writing user_id and type "1" makes the row match both createLoader and
                        // the page-1 delete.
                        contentValue.put("user_id", UserManager.getUserId());
                        contentValue.put("type", "1");
                        if (i == 0 && pageNo == 1) {
                            contentValue.put("first_page", true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    values[i] = contentValue;
                }

                if (resolver != null) {
                    int count = resolver.bulkInsert(BeautifulContract.SignShopItemTable.CONTENT_URI, values);
                    if (count > 0) {
                        requestSuccess = true;
                    }
                }
            }
        }
        return requestSuccess;
    }

    /**
     * Tapping a prize row has no effect.
     */
    @Override
    protected void onCursorItemClick(Cursor cursor) {

    }

    /**
     * Shows the empty view with the no-redemption message when it exists.
     */
    @Override
    protected void onNoCacheData() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, "您还没有兑换过奖品", R.drawable.empty_view_no_result);
        }
    }
}
