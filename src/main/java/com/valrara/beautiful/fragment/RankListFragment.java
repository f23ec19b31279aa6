/*
 * Shows a paged list of ranked products stored in the provider's RankTable. onRequestStart asks
 * the server for one page, handleResponse writes each returned row with type "1", and createLoader
 * queries rows of that same type, so the adapter is fed only from the provider. Clicking an item
 * opens a web view with the stored rank_id.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.utils.ToastUtils;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.activity.RankWebViewActivity;
import com.valrara.beautiful.adapter.RankListAdapter;
import com.valrara.beautiful.provider.BeautifulContract;

import android.support.v4.content.CursorLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankListFragment extends BaseCursorListFragment {

    /**
     * Always uses tag and loader id 9 with the shared item layout.
     */
    public static BaseCursorListFragment  newInstance() {
        return newInstance(9, String.valueOf(9), R.layout.base_fragment_item_layout1, new RankListFragment());
    }

    @Override
    protected void initContentView(LayoutInflater inflater, View rootView) {
        setAutoRefresh(true);
        ((ImageView)topView).setImageResource(R.drawable.list_top_new_icon);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onRequestStart() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(pageNo));
        params.put("size", String.valueOf(pageSize));
        ResponseChecker.getRequest(hostActivity, "https://api.example/beauty/api/v1/product_recommend/list_product", params, requestCallback, false);
    }

    @Override
    protected boolean handleResponse(JSONObject json) {
        // Only a response that ResponseChecker.isSuccess accepts touches the table; any other
        // response leaves it unchanged and the method still returns false.
        if (ResponseChecker.isSuccess(json)) {
            JSONObject data = json.optJSONObject("data");
            JSONArray rows = data.optJSONArray("rows");
            int length = rows.length();
            // There are three cases by row count and page. No rows on page 1 clears all type "1"
            // rows and shows the empty view. No rows on a later page shows a no-more toast and
            // keeps the table. Otherwise the page is inserted. Example: pageNo 3 with zero rows
            // only shows the toast.
            if (length <= 0 && pageNo == 1) {
                ContentResolver resolver = hostActivity.getContentResolver();
                resolver.delete(BeautifulContract.RankTable.CONTENT_URI, "type =? ", new String[]{"1"});
                onNoCacheData();
            } else if (length <= 0 && pageNo > 1) {
                ToastUtils.showText(hostActivity, "没有更多了");
            } else {
                ContentResolver resolver = hostActivity.getContentResolver();
                ContentValues[] values = new ContentValues[length];
                JSONObject item;
                for (int i = 0; i < length; i++) {
                    item = rows.optJSONObject(i);
                    ContentValues value = new ContentValues();
                    // Each item has its own try, so an exception part-way still leaves that item's
                    // ContentValues, with the fields put so far, in the array for the insert.
                    try {
                        value.put("rank_id", item.optString("id"));
                        value.put("group_id", item.optString("group_id"));
                        value.put("title", item.optString("name"));
                        value.put("image", item.optString("theme_pic"));
                        value.put("created_at", item.optString("created_at"));
                        value.put("description", item.optString("description"));
                        // The type "1" here has to match the selection in createLoader and in the
                        // delete above, or rows would be written but never shown or cleared.
                        value.put("type", "1");
                        // Only the first row of page 1 gets the first_page flag.
                        if(i==0&&pageNo==1){
                            value.put("first_page", true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    values[i] = value;
                }
                if (resolver != null) {
                    int newRankNum = resolver.bulkInsert(BeautifulContract.RankTable.CONTENT_URI, values);
                    if (newRankNum > 0) {

                    }
                }
            }

        }
        // Returns false on every path.
        return false;
    }

    @Override
    protected android.support.v4.content.Loader<Cursor> createLoader(int id, Bundle args) {
        return new CursorLoader(hostActivity, BeautifulContract.RankTable.CONTENT_URI, null, "type =? ", new String[]{"1"}, null);
    }

    @Override
    protected BaseListAdapter createAdapter2() {
        return new RankListAdapter(hostActivity, null);
    }

    @Override
    protected void onCursorItemClick(Cursor cursor) {
        if (cursor != null) {
            // rank_id is passed as the id extra together with a fixed title, and the screen is
            // started without asking for a result.
            String rankId = cursor.getString(cursor.getColumnIndex("rank_id"));
            Intent intent = new Intent();
            intent.putExtra("name","榜单");
            intent.putExtra("id",rankId);
            intent.setClass(hostActivity, RankWebViewActivity.class);
            this.startActivity(intent);
        }
    }

    @Override
    protected void onNoCacheData() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, "没有提问", R.drawable.empty_view_no_result);
        }
    }
}
