/*
 * Shows the signed-in user's trial applications as a list backed by a cursor. A CursorLoader reads
 * the current user's rows from the apply table. onRequestStart fetches one page from the server,
 * and handleResponse writes that page into the same table through bulkInsert, so the list is
 * filled from the provider rather than straight from the reply. Paging state (pageNo, pageSize),
 * hostActivity and emptyView come from the base list fragment. Tapping a row opens the apply-use
 * screen with that row's ids.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.ApplyUseActivity;
import com.valrara.beautiful.adapter.ApplyListAdapter;
import com.valrara.beautiful.provider.BeautifulContract.ApplyTable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyListFragment extends BaseCursorListFragment {

	public static BaseCursorListFragment newInstance() {
		// The numeric id and its string form are both 23, and are handed to the base class's
		// newInstance together with the item layout.
		return newInstance(23, String.valueOf(23), R.layout.base_fragment_item_layout1, new ApplyListFragment());
	}

	@Override
	protected void initContentView(LayoutInflater inflater, View mContentView) {

	}

	@Override
	protected BaseListAdapter createAdapter2() {
		return new ApplyListAdapter(hostActivity, null);
	}

	@Override
	protected Loader<Cursor> createLoader(int id, Bundle args) {
		// Filters by the current user id, so rows stored for other accounts in the same table are
		// not listed.
		return new CursorLoader(hostActivity, ApplyTable.CONTENT_URI, null, "user_id=? ", new String[] { UserManager.getUserId() }, null);
	}

	@Override
	protected void onRequestStart() {
		// The request carries the login token plus the base class's current page number and page
		// size; the parsed reply reaches handleResponse through requestCallback.
		Map<String, String> kv = new HashMap<>();
		kv.put("token",UserManager.getToken());
		kv.put("page",String.valueOf(pageNo));
		kv.put("size",String.valueOf(pageSize));
		ResponseChecker.getRequest(hostActivity, "https://api.example/beauty/api/v1/product/list_apply", kv, requestCallback,false);
	}
	
	@Override
	protected boolean handleResponse(JSONObject response){
		JSONObject json = response.optJSONObject("result");
		try {
			if (json.getInt("code") == 0) {
				JSONArray array = response.optJSONObject("data").optJSONArray("rows");
				// length() is read after the null check, so a missing rows array skips the block.
				if (array != null) {
					final int len = array.length();
					ContentResolver cr = hostActivity.getContentResolver();
					ContentValues[] values = new ContentValues[len];
					if(len <= 0){
						// An empty first page from the server clears this user's cached rows and
						// shows the empty view.
						if (pageNo == 1) {
							hostActivity.getContentResolver().delete(ApplyTable.CONTENT_URI, "user_id =? ", new String[] { UserManager.getUserId() });
							onNoCacheData();
						}
					} else {
						for (int j = 0; j < len; j++) {
							JSONObject group = array.optJSONObject(j);
							ContentValues value = new ContentValues();
							// A failure while building a row is caught here, so the row is still
							// stored with whatever fields were set before the failure.
							try {
								value.put("created_at",group.optString("created_at"));
								value.put("apply_id",group.optString("id"));
								value.put("user_id",UserManager.getUserId());
								value.put("apply_status",group.optString("status"));
								JSONObject group2 = group.optJSONObject("trial_product");
								if(group2!=null&&group2.length()>0){
									value.put("product_id",group2.optString("id"));
									value.put("product_name",group2.optString("product_name"));
									value.put("product_pic",group2.optString("product_pic"));
									value.put("product_url",group2.optString("url"));
								}
								// Only the first row of page 1 gets first_page; for a 10-row first
								// page, only values[0] carries the flag.
								if (j==0&&pageNo == 1) {
									value.put("first_page", true);
								}
							} catch (Exception e2) {
								e2.printStackTrace();
							}
							values[j] = value;
						}
						if(cr != null){
							// All rows of the page are written in a single bulkInsert call.
							int insert = cr.bulkInsert(ApplyTable.CONTENT_URI, values);
							if (insert > 0) {}
						}
					}
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onCursorItemClick(Cursor mCursor) {
		// The apply-use screen opens only when both product_id and apply_id are non-empty.
		// product_url may be empty; it is passed on as apply_url, and type is fixed at 1.
		String apply_id = mCursor.getString(mCursor.getColumnIndex("apply_id"));
		String product_id = mCursor.getString(mCursor.getColumnIndex("product_id"));
		String product_url = mCursor.getString(mCursor.getColumnIndex("product_url"));
		if (!TextUtils.isEmpty(product_id)&&!TextUtils.isEmpty(apply_id)) {
			Intent intent2 = new Intent(hostActivity, ApplyUseActivity.class).putExtra("type", 1).putExtra("product_id", product_id).putExtra("apply_url", product_url).putExtra("apply_id", apply_id);
			startActivity(intent2);
		}
	}

	@Override
	protected void onNoCacheData() {
		// Called when the first page comes back empty. It shows the empty view in its no-data
		// state with a message and the no-result drawable.
		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setState(EmptyView.State.NO_DATA, "您还没有申请任何试用", R.drawable.empty_view_no_result);
		}
	}
}
