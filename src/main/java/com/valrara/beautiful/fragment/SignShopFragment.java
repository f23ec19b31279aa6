/*
 * Shop item list: store items are fetched one page at a time, written into SignShopItemTable rows
 * with type 0 and read back through a CursorLoader. A header shows the current user's avatar and
 * nickname from UserManager and an underlined upload link handled by a helper listener. The gold
 * count is requested with the user's token on every list request and on every resume except the
 * first. Its reply goes to SignShopInfoListener, which is given this fragment.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.volley.toolbox.ResponseListener;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.adapter.ShopItemAdapter;
import com.valrara.beautiful.provider.BeautifulContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignShopFragment extends BaseCursorListFragment {


    private ImageView headerView;
    private TextView nameView;
    TextView uploadView;
    TextView pointView;
    TextView numberView;
    /**
     * The count views are package-private, so this same-package listener, holding the fragment,
     * can reach them.
     */
    ResponseListener goldCountListener = new SignShopInfoListener(this);
    /**
     * True until the first onResume, which only clears it.
     */
    private boolean firstResume = true;

    /**
     * Passes loader id 24, tag 24, the item layout and a new instance to the base factory.
     */
    public static BaseCursorListFragment newInstance() {
        return newInstance(24, String.valueOf(24), R.layout.base_fragment_item_layout1, new SignShopFragment());
    }

    @Override
    protected void initContentView(LayoutInflater inflater, View rootView) {
        View headerContainer = inflater.inflate(R.layout.sign_shop_fragment_header, null);
        uploadView = (TextView) headerContainer.findViewById(R.id.tv_upload);
        pointView = (TextView) headerContainer.findViewById(R.id.tv_point);
        numberView = (TextView) headerContainer.findViewById(R.id.tv_number);
        nameView = (TextView) headerContainer.findViewById(R.id.tv_name);
        headerView = (ImageView) headerContainer.findViewById(R.id.iv_header);
        Glide.with(hostActivity)
                .load(UserManager.getCurrentUser().headImage)
                .dontAnimate()
                .into(headerView);
        nameView.setText(UserManager.getCurrentUser().nickname);
        uploadView.getPaint().setFlags(8);// 设置下画线
        // setFlags replaced all paint flags with the underline flag alone, so anti-aliasing is
        // turned back on.
        uploadView.getPaint().setAntiAlias(true);
        uploadView.setOnClickListener(new SignShopVideoClickListener(this));
        recyclerView.addHeaderView(headerContainer);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * The first resume only clears the flag. Later resumes, such as returning from another screen,
     * fetch the gold count again; onRequestStart also fetches it with each list request.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!firstResume) {
            loadGoldCount();
        } else {
            firstResume = false;
        }
    }

    /**
     * Sends only the user token; the reply goes to goldCountListener.
     */
    private void loadGoldCount(){
        HashMap<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        ResponseChecker.getRequest(hostActivity, "https://api.example/app/api/v1/video/query_gold_count", params, goldCountListener, false);
    }

    @Override
    protected BaseListAdapter createAdapter2() {
        return new ShopItemAdapter(hostActivity, null);
    }


    /**
     * Ignores id and bundle and reads every column of type 0 rows, the type handleResponse writes.
     */
    @Override
    protected android.support.v4.content.Loader<Cursor> createLoader(int id, Bundle bundle) {
        return new android.support.v4.content.CursorLoader(hostActivity, BeautifulContract.SignShopItemTable.CONTENT_URI, null,
                "type=? ", new String[]{"0"}, null);
    }

    /**
     * Requests one page of store items, then refreshes the gold count as well.
     */
    @Override
    protected void onRequestStart() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageNo));
        params.put("size", String.valueOf(pageSize));
        ResponseChecker.getRequest(hostActivity, "https://api.example/app/api/v1/video/list_store_item", params, requestCallback, false);
        loadGoldCount();
    }

    /**
     * Always allows a request, whatever the flags and time.
     */
    @Override
    protected boolean shouldRequest(boolean is1PullUp, boolean force, long currentTime) {
        return true;
    }

    /**
     * Returns true only when a non-empty page was bulk-inserted and the provider reported at least
     * one row. A missing rows array returns false. An empty page 1 deletes the cached type 0 rows
     * and shows the empty view, while an empty later page does nothing. Example: three items on
     * page 1 mark only the first as first_page and return true if bulkInsert reports 3.
     */
    @Override
    protected boolean handleResponse(JSONObject response) {
        boolean handled = false;
        JSONObject jsonObject = response.optJSONObject("data");
        JSONArray array = jsonObject.optJSONArray("rows");
        int length = array != null ? array.length() : 0;
        if (array != null) {
            ContentResolver contentResolver = hostActivity.getContentResolver();
            ContentValues[] saveValues = new ContentValues[length];
            JSONObject tempJson = null;
            if (length <= 0) {
                if (pageNo == 1) {
                    hostActivity.getContentResolver().delete(BeautifulContract.SignShopItemTable.CONTENT_URI, "type=? ", new String[]{"0"});
                    onNoCacheData();
                }
            } else {
                for (int i = 0; i < length; i++) {
                    tempJson = array.optJSONObject(i);
                    ContentValues cv = new ContentValues();
                    // A failure while filling a row is caught, and the partly filled values are
                    // still inserted.
                    try {
                        cv.put("item_id", tempJson.optString("id"));
                        cv.put("item_name", tempJson.optString("name"));
                        cv.put("item_pic", tempJson.optString("pic"));
                        cv.put("item_point", tempJson.optString("points"));
                        cv.put("item_surplus", tempJson.optString("surplus"));
                        cv.put("description", tempJson.optString("description"));
                        cv.put("item_number", tempJson.optString("receive_count"));
                        cv.put("type", "0");
                        if (i == 0 && pageNo == 1) {
                            cv.put("first_page", true);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    saveValues[i] = cv;
                }
                if (contentResolver != null) {
                    int rows = contentResolver.bulkInsert(BeautifulContract.SignShopItemTable.CONTENT_URI, saveValues);
                    if (rows > 0)
                        handled = true;
                }
            }
        }

        return handled;
    }

    @Override
    protected void onCursorItemClick(Cursor c) {

    }

    /**
     * Shows the empty view in its no data state with the shop's own message.
     */
    @Override
    protected void onNoCacheData() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, "商城暂无奖品", R.drawable.empty_view_no_result);
        }
    }
}
