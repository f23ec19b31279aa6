/*
 * Shows a two-column grid of point-shop goods with a header holding the user's point balance, and
 * keeps the goods in a local provider table. onRequestStart asks the server for page pageNo of
 * size pageSize, and handleResponse writes the returned rows into SignShopItemTable tagged with
 * type "2". The CursorLoader reads those same type "2" rows back for the grid, so the type value
 * and the selection must stay in step. The balance is shown first from the value UserManager has
 * cached, then replaced by requestPoints when a login token exists, and the new value is saved
 * back to the cache.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import com.support.libs.adapter.GridWrapperAdapter;
import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.R;
import com.valrara.beautiful.activity.GoodsDetailActivity;
import com.valrara.beautiful.activity.MyExchangeActivity;
import com.valrara.beautiful.adapter.PointShopAdapter;
import com.valrara.beautiful.provider.BeautifulContract;
import com.valrara.beautiful.account.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointShopFragment extends BaseCursorListFragment {
	private PointShopAdapter mAdapter;
	private View headerView;
	private TextView tv_points;
	/**
	 * Last balance shown in tv_points, filled from the cache in refresh and from the server in
	 * pointsCallback.
	 */
	private int points = 0;

	public static BaseCursorListFragment newInstance() {
		PointShopFragment fragment = new PointShopFragment();
		return newInstance(31, null, R.layout.base_fragment_item_layout1, fragment);
	}

	/**
	 * Only the token is sent; the reply is handled by pointsCallback, which updates both the
	 * header text and the cached value.
	 */
	private void requestPoints() {
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("token", UserManager.getToken());
		ResponseChecker.getRequest(hostActivity, "https://api.example/beauty/api/v1/task/query_point", parmas, pointsCallback, false);
	}

	@Override
	protected boolean handleResponse(JSONObject jsonObject) {
		boolean success = false;
		// The goods for the page sit in data.rows; with no rows array nothing is written and false
		// is returned.
		JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("rows");
		if (jsonArray != null) {
			int count = jsonArray.length();
			ContentResolver resolver = hostActivity.getContentResolver();
			ContentValues[] values = new ContentValues[count];
			// An empty reply clears the cached type "2" rows only when page 1 was requested, so an
			// empty shop shows the empty message instead of stale goods, while an empty later page
			// keeps the pages already loaded.
			if (count <= 0) {
				if (pageNo == 1) {
					hostActivity.getContentResolver().delete(BeautifulContract.SignShopItemTable.CONTENT_URI, "type=? ", new String[] { "2" });
					onNoCacheData();
				}
			} else {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.optJSONObject(i);
					ContentValues value = new ContentValues();
					try {
						value.put("item_id", jsonObject2.optString("id"));
						value.put("item_name", jsonObject2.optString("name"));
						value.put("item_pic", jsonObject2.optString("pic"));
						value.put("item_point", jsonObject2.optString("points"));
						value.put("item_surplus", jsonObject2.optString("surplus"));
						value.put("description", jsonObject2.optString("description"));
						value.put("item_number", jsonObject2.optString("receive_count"));
						// Tags each row so the loader's "type=?" selection and the page-1 delete
						// both match it.
						value.put("type", "2");
						// Only the first row of page 1 gets first_page; rows from later pages and
						// other positions leave the column unset.
						if (i == 0) {
							if (pageNo == 1) {
								value.put("first_page", true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					values[i] = value;
				}
				// The page counts as handled only when the provider reports at least one inserted
				// row.
				if (resolver != null && resolver.bulkInsert(BeautifulContract.SignShopItemTable.CONTENT_URI, values) > 0) {
					success = true;
				}
			}
		}
		return success;
	}

	@Override
	protected Loader<Cursor> createLoader(int id, Bundle args) {
		return new CursorLoader(hostActivity, BeautifulContract.SignShopItemTable.CONTENT_URI, null, "type=? ", new String[] { "2" }, null);
	}

	@Override
	protected RecyclerView.Adapter createAdapter() {
		adapter2 = createAdapter2();
		GridWrapperAdapter adapter = new GridWrapperAdapter(hostActivity, 2, adapter2);
		Resources resources = hostActivity.getResources();
		int screenWitdh = resources.getDisplayMetrics().widthPixels;
		int leftMargin = resources.getDimensionPixelOffset(R.dimen.point_shop_left_margin);
		int padding = resources.getDimensionPixelOffset(R.dimen.water_horizontal_margin);
		// Two columns share the width left after both outer margins and one gap, e.g. a 1080 px
		// screen with a 30 px margin and a 20 px gap gives (1080 - 60 - 20) / 2 = 500 px per item.
		int itemWitdh = (screenWitdh - leftMargin * 2 - padding) / 2;
		adapter.setItemSize(itemWitdh, -2);
		adapter.setItemMargins(leftMargin, 0, padding, 0, padding);
		return adapter;
	}

	@Override
	protected void initContentView(LayoutInflater inflater, View view) {
		// The header holds the balance and the button that opens MyExchangeActivity, and scrolls
		// with the grid as its first view.
		headerView = inflater.inflate(R.layout.activity_point_mission_layout, null);
		recyclerView.addHeaderView(headerView);
		tv_points = (TextView) headerView.findViewById(R.id.tv_points);
		headerView.findViewById(R.id.btn_rule).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(hostActivity, MyExchangeActivity.class));
			}
		});
		recyclerView.setPadding(0, 0, 0, 0);
		topView.setVisibility(View.GONE);
		recyclerView.setClickable(true);
		recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
		// Without a login token no balance is requested, so the header keeps whatever text the
		// layout gives it.
		if (!TextUtils.isEmpty(UserManager.getToken())) {
			requestPoints();
		}
	}

	@Override
	protected BaseListAdapter createAdapter2() {
		mAdapter = new PointShopAdapter(hostActivity, null);
		return mAdapter;
	}

	@Override
	protected void refresh() {
		super.refresh();
		// tv_points is still null before initContentView runs, so a refresh at that point only
		// does the base class work.
		if(tv_points!=null){
			// Shows the cached balance at once, then asks for page data again and for a fresh
			// balance.
			points = UserManager.getPoints(hostActivity);
			tv_points.setText(String.valueOf(points));
			onRequestStart();
			if (!TextUtils.isEmpty(UserManager.getToken())) {
				requestPoints();
			}
		}
	}

	@Override
	protected void onRequestStart() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(pageNo));
		params.put("size", String.valueOf(pageSize));

		ResponseChecker.getRequest(hostActivity, "https://api.example/beauty/api/v1/store/list_item", params, requestCallback, false);
	}

	@Override
	protected void onCursorItemClick(Cursor cursor) {
		if (cursor != null) {
			String goodsId = cursor.getString(cursor.getColumnIndex("item_id"));
			// The goods id comes from the item_id column that handleResponse filled from the
			// server's id field.
			hostActivity.startActivityForResult(new Intent(hostActivity, GoodsDetailActivity.class).putExtra("goodsId", goodsId),
					0);
		}
	}

	@Override
	protected void onNoCacheData() {
		showEmptyMessage("暂无数据");
	}

	protected ResponseListener pointsCallback = new ResponseListener() {

		@Override
		public void onResponse(JSONObject json, Map<String, String> header) {
			try {
				// A result code of "0" is the only reply that changes the balance; a reply with no
				// result object throws inside the try and is only printed.
				if (json != null && "0".equals(json.optJSONObject("result").optString("code"))) {
					JSONObject data = json.optJSONObject("data");
					if (data != null) {
						if (tv_points != null) {
							// A missing points field reads as 0, and that value is both cached and
							// shown.
							points = data.optInt("points", 0);
							UserManager.savePoints(hostActivity, points);
							tv_points.setText(String.valueOf(points));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String error) {

		}
	};
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items already placed in the menu before the base class adds its own.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 13141314 reloads the list and balance; any other result leaves them as
		// they are.
		if(resultCode==13141314){
			refresh();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume asks again for the current page and, when logged in, for the balance, so
		// changes made on other screens show up.
		onRequestStart();
		if (!TextUtils.isEmpty(UserManager.getToken())) {
			requestPoints();
		}
	}
}
