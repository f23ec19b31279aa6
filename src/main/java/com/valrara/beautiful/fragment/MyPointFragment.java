/*
 * Shows the user's points log from an in-memory list rather than from a database cursor.
 * initContentView adds a header with the points total and a rules button, turns off refresh and
 * sends the single request. pointsCallback turns the response into one PointRecord per numbered
 * group and updates the total both in the header and in UserManager. The adapter wraps the shared
 * items list, so the screen changes by editing that list and then calling notifyDataSetChanged.
 * The rules button opens WebViewActivity with fixed extras.
 */
package com.valrara.beautiful.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.support.libs.fragment.BaseDataListFragment;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.activity.WebViewActivity;
import com.valrara.beautiful.adapter.PointAdapter;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.util.DensityUtils;
import com.valrara.beautiful.model.PointRecord;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPointFragment extends BaseDataListFragment<PointRecord> {

    private TextView pointsView;


    public static BaseDataListFragment newInstance() {
        BaseDataListFragment fragment = new MyPointFragment();

        // 30 serves both as the list id and, as a string, as the type given to the base factory.
        String type = String.valueOf(30);
        return newInstance(30, type, R.layout.base_fragment_item_layout1, fragment);
    }

    @Override
    protected void initContentView(LayoutInflater arg0, View arg1) {

        View headerView = arg0.inflate(R.layout.my_points_header, null);
        // The fragment itself receives the rules-button click; see onClick.
        headerView.findViewById(R.id.btn_rule).setOnClickListener(this);
        pointsView = (TextView) headerView.findViewById(R.id.tv_points);
        recyclerView.addHeaderView(headerView);
        // Pull-to-refresh is off, so the request here is the only load; loadMore is empty too.
        setRefreshEnabled(false);

        onRequestStart();
    }

    @Override
    protected void onRequestStart() {

        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        params.put("page", String.valueOf(pageNo));
        // Asks for a fixed size of 300 instead of pageSize.
        params.put("size", "300");
        ResponseChecker.getRequest(hostActivity,
                "https://api.server.example/beauty/api/v1/task/list_point_log",
                params,
                pointsCallback,
                false);

    }

    /**
     * onError does nothing, so a failed request leaves the list as it was.
     */
    private ResponseListener pointsCallback = new ResponseListener() {

        @Override
        public void onError(String errMsg) {

        }

        @Override
        public void onResponse(JSONObject response, Map<String, String> headers) {
            // The success test reads result.code directly and handles only code 0. getInt throws
            // JSONException when code is missing or not a number, and the outer catch logs it.
            JSONObject objre = response.optJSONObject("result");
            try {
                if (objre.getInt("code") == 0) {

                    JSONObject dataObject = response.optJSONObject("data");
                    // rows is read as a string so it can be reparsed as an object keyed by group
                    // number. An empty or missing rows shows the empty view before the header
                    // total is touched.
                    String data = dataObject.optString("rows");
                    if (TextUtils.isEmpty(data)) {
                        onNoCacheData();
                        return;
                    }

                    // The raw points string is shown in the header, while the formatted form from
                    // DensityUtils is what UserManager saves.
                    if (pointsView != null) {
                        String points = dataObject.optString("points");
                        pointsView.setText(points);
                        UserManager.savePoints(hostActivity, DensityUtils.formatPoints(points));
                    }

                    items.clear();
                    try {
                        JSONObject entertainListObject = new JSONObject(data);
                        Map<String, String> liveNameslist = new HashMap<String, String>();
                        // Groups are keyed "1", "2" and so on, and read in order up to key 299 or
                        // the first missing key. Example: {"1":[...],"2":[...]} yields two items,
                        // and the missing "3" ends the loop.
                        for (int i = 1; i < 300; i++) {
                            String dateObject = entertainListObject.optString(String.valueOf(i));


                            if (TextUtils.isEmpty(dateObject)) {
                                // When even key "1" is missing, the emptied list is pushed to the
                                // adapter and the empty view is shown.
                                if (i == 1) {
                                    items.clear();
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                    onNoCacheData();
                                }
                                hideRefreshing();
                                break;
                            }
                            JSONArray bundleArray = new JSONArray(dateObject);
                            int size = bundleArray.length();

                            // 同一组的记录拼成 "描述##分值"，多条之间以 !! 分隔
                            String summary = "";
                            String description = "";
                            String delta = "";
                            String date = "";
                            // date ends as the last record's created_at, so each group is stored
                            // under its final timestamp. Example: records (A,5) and (B,-2) give
                            // "A##5!!B##-2".
                            for (int j = 0; j < size; j++) {
                                JSONObject object = bundleArray.optJSONObject(j);
                                date = object.optString("created_at");
                                description = object.optString("description");
                                delta = object.optString("delta");

                                if (j == size - 1) {
                                    summary = summary + description + "##" + delta;
                                    liveNameslist.put(date, summary);
                                } else {
                                    summary = summary + description + "##" + delta + "!!";
                                }

                            }

                            PointRecord entity = new PointRecord();


                            // The entity takes this group's summary through its last timestamp,
                            // and uses that same timestamp as its creation time.
                            description = liveNameslist.get(date);
                            entity.setUserId(UserManager.getUserId());
                            entity.setDescription(description);
                            entity.setCreatedAt(date);
                            items.add(entity);
                        }

                        // A break from the loop has already called hideRefreshing, so it is called
                        // twice when records exist.
                        if (items.size() > 0) {
                            // Once any item exists, the empty view is hidden and the list is shown
                            // and refreshed.
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            recyclerView.getAdapter().notifyDataSetChanged();
                            hideRefreshing();
                        }

                    } catch (Exception e1) {
                        // Any parse failure lands here and ends the refresh state; the notify step
                        // after the loop is skipped.
                        hideRefreshing();
                        e1.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    };

    @Override
    protected RecyclerView.Adapter createAdapter() {

        // Wraps the same items list that pointsCallback clears and fills.
        return new PointAdapter(hostActivity, items);
    }

    @Override
    protected void onNoCacheData() {
        showEmptyMessage("暂时没有数据");
    }

    @Override
    public void onClick(View v) {
        // The base onClick runs first; this override then handles only the rules button.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_rule) {
            // Opens WebViewActivity with a fixed name extra and content id 3.
            Intent intent = new Intent();
            intent.putExtra("name", "美分明细");
            intent.setClass(hostActivity, WebViewActivity.class);
            intent.putExtra("content_id", 3);
            startActivity(intent);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void loadMore() {

    }

    @Override
    protected void onDataItemClicked(int position, PointRecord object) {

    }

}
