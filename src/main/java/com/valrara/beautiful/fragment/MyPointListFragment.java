/*
 * Lists the user's trial applications from the ApplyTable provider, filtered by the current user
 * id, while requesting the points log from the server with the token and paging fields. When the
 * response has no rows, handleResponse deletes this user's cached apply rows and shows the empty
 * view. Otherwise it parses numbered groups into summary strings held in a local map. It returns
 * false on every path. Clicking a row that has both an apply id and a product id opens
 * ApplyUseActivity with those values and the product URL.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.activity.ApplyUseActivity;
import com.valrara.beautiful.adapter.ApplyListAdapter;
import com.valrara.beautiful.provider.BeautifulContract;
import com.valrara.beautiful.account.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPointListFragment extends BaseCursorListFragment {
@Override
    protected BaseListAdapter createAdapter2() {
        // Rows come from the apply table through the cursor loader, not from memory.
        return new ApplyListAdapter(hostActivity, null);
    }

    @Override
    protected void onRequestStart() {

        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        params.put("page", String.valueOf(pageNo));
        params.put("size", String.valueOf(pageSize));
        ResponseChecker.getRequest(hostActivity,
                "https://api.server.example/beauty/api/v1/task/list_point_log",
                params,
                requestCallback,
                false);

    }

    @Override
    protected boolean handleResponse(JSONObject data) {
        // getInt throws JSONException when code is missing or not a number; the catch below logs
        // it and false is returned.
        JSONObject response = data.optJSONObject("result");
        try {
            if (response.getInt("code") == 0) {

                JSONObject dataObject = data.optJSONObject("data");
                String dataString = dataObject.optString("rows");
                // An empty rows string deletes every cached apply row for this user before showing
                // the empty view.
                if (TextUtils.isEmpty(dataString)) {
                    ContentResolver r = hostActivity.getContentResolver();
                    r.delete(BeautifulContract.ApplyTable.CONTENT_URI, "user_id =? ", new String[]{UserManager.getUserId()});

                    onNoCacheData();
                    return false;
                }

                try {
                    JSONObject entertainListObject = new JSONObject(dataString);
                    Map<String, String> liveNameslist = new HashMap<String, String>();
                    // Groups keyed "1" up to "99" are read in order, and the first missing key
                    // returns false at once.
                    for (int i = 1; i < 100; i++) {
                        String dateObject = entertainListObject.optString(String.valueOf(i));
                        if (TextUtils.isEmpty(dateObject)) {
                            return false;
                        }
                        JSONArray bundleArray = new JSONArray(dateObject);
                        int size = bundleArray.length();

                        // 同一组的记录拼成 "描述##分值"，多条之间以 $$ 分隔
                        String summary = "";
                        String description = "";
                        String points = "";
                        String date = "";
                        // Each group's summary is stored in the local map under its last record's
                        // created_at. Example: records (A,10) and (B,20) give "A##10$$B##20".
                        for (int j = 0; j < size; j++) {
                            JSONObject object = bundleArray.optJSONObject(j);
                            date = object.optString("created_at");
                            description = object.optString("description");
                            points = object.optString("points");

                            if (j == size - 1) {
                                summary = summary + description + "##" + points;
                                liveNameslist.put(date, summary);
                            } else {
                                summary = summary + description + "##" + points + "$$";
                            }

                        }
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also reached after a parse failure or a non-zero code.
        return false;
    }

    @Override
    protected Loader<Cursor> createLoader(int arg0, Bundle arg1) {

        // The user_id selection matches the delete in handleResponse, so both act on the same
        // user's rows.
        return new CursorLoader(hostActivity, BeautifulContract.ApplyTable.CONTENT_URI,
                null,
                "user_id=? ",
                new String[]{UserManager.getUserId()},
                null);

    }

    @Override
    protected void onNoCacheData() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, "您还没有申请任何试用",
                    R.drawable.empty_view_no_result);
        }
    }

    @Override
    protected void onCursorItemClick(Cursor cursor) {
        String applyId = cursor.getString(cursor.getColumnIndex("apply_id"));
        String productId = cursor.getString(cursor.getColumnIndex("product_id"));
        String productUrl = cursor.getString(cursor.getColumnIndex("product_url"));
        // The detail screen opens only when both apply_id and product_id are non-empty.
        // product_url may be empty and is passed on as apply_url, along with type 1.
        if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(applyId)) {
            Intent intent = new Intent(hostActivity, ApplyUseActivity.class).putExtra("type", 1).
                    putExtra("product_id", productId).putExtra("apply_url", productUrl).
                    putExtra("apply_id", applyId);
            startActivity(intent);
        }
    }

    @Override
    protected void initContentView(LayoutInflater arg0, View arg1) {

    }

}
