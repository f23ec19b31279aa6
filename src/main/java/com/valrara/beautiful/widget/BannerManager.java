/*
 * Keeps banner images for one place in a local content-provider table and shows them in an image
 * switcher. Construction shows stored banners at once. requestBanners asks the server for the
 * global "banners" config, and its callback passes the array to saveBanners, which replaces or
 * clears the stored rows and redraws the switcher. The switcher and place are held through weak
 * references. The last update time is kept in shared preferences so a request can ask only for
 * newer data.
 */
package com.valrara.beautiful.widget;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.support.libs.volley.toolbox.ResponseListener;
import com.support.libs.widgets.MyImageSwitcher;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.model.BannerItem;
import com.valrara.beautiful.provider.BeautifulContract.BannerTable;
import com.valrara.beautiful.common2.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerManager {
	/**
	 * The list last read by showBanners. The click listener indexes it by switcher position, so it
	 * must match the images handed to the switcher. It is null when no rows were found.
	 */
	ArrayList<BannerItem> banners;
	
	/**
	 * Held weakly so the manager does not keep the switcher alive. Every use checks get() for null
	 * first.
	 */
	WeakReference<MyImageSwitcher> switcherRef;
	private WeakReference<String> placeRef;
	
	private String updateTime;
	Context context;
	
	/**
	 * Stored banners are shown immediately, before any network request is made.
	 */
	public BannerManager(MyImageSwitcher switcher, String place, final Context context){
		this.switcherRef = new WeakReference<MyImageSwitcher>(switcher);
		this.placeRef = new WeakReference<String>(place);
		this.context = context;
		showBanners(switcher, place);
	}
	
	/**
	 * Created during field initialization, which runs before the constructor body, so it is ready
	 * whenever requestBanners runs.
	 */
	private ResponseListener responseCallback = new BannerConfigCallback(
			this);
	
	/**
	 * Reads the saved update time (default "0") and sends it as last_update, or sends "0" when
	 * refresh forces a full fetch. place only gates the request: an empty one sends nothing. The
	 * parameters are fixed to key "banners" and platform 2.
	 */
	public void requestBanners(final String place, boolean refresh) {
		updateTime = SharedPrefs.getStringValue(context, "prefs_main_banner_image_update_time", "0");
		if (TextUtils.isEmpty(place))
			return;

		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "banners");
		params.put("last_update", refresh ? "0" : updateTime);
		params.put("platform", String.valueOf(2));

		ResponseChecker.getRequest(context,
				"https://api.example/beauty/api/v1/article/query_global_config",
				params, responseCallback, false);
	}

	/**
	 * A non-empty array becomes one row per item and is bulk inserted. A null or empty array
	 * deletes the rows for the place. The switcher is redrawn only when refresh is set and the
	 * switcher still exists.
	 */
	final void saveBanners(JSONArray ja_banners, String place,
			String update_time, boolean refresh) {
		ContentResolver resolver = context.getContentResolver();
		if (ja_banners != null && ja_banners.length() != 0) {
			final int COUNT = ja_banners.length();
			ContentValues[] values = new ContentValues[COUNT];
			for (int i = 0; i < COUNT; i++) {
				JSONObject jo = ja_banners.optJSONObject(i);
				ContentValues cv = new ContentValues();
				// Row ids are the place followed by the index. For place "1" this gives "10",
				// "11", "12", so saving the same place again produces the same ids.
				cv.put("banner_id", place + i);
				cv.put("place", place);
				cv.put("title", jo.optString("title"));
				cv.put("image", jo.optString("pic"));
				cv.put("url", jo.optString("url"));
				cv.put("other", jo.optString("action"));
				cv.put("sign_url", jo.optString("signinUrl"));
				cv.put("topic_id", jo.optString("id"));
				values[i] = cv;
			}
			if (resolver != null) {
				// The redraw and the stored update time happen only when at least one row was
				// inserted. If nothing is inserted, the old time stays and the next request asks
				// from it again.
				if ((resolver.bulkInsert(BannerTable.CONTENT_URI, values)) > 0) {
					if (refresh && switcherRef != null && switcherRef.get() != null) {
						showBanners(switcherRef.get(), place);
					}
					SharedPrefs.putStringValue(context, "prefs_main_banner_image_update_time", update_time);
				}
			}
		} else {
			// no banners for this place any more: clear the stored ones
			if (resolver != null) {
				// The delete count is not used. The redraw below runs whether or not any rows were
				// removed.
				if ((resolver.delete(BannerTable.CONTENT_URI,
						"place =? ", new String[] { place })) > 0) {
				}
			}
			if (refresh && switcherRef != null && switcherRef.get() != null) {
				showBanners(switcherRef.get(), place);
			}
		}
	}

	/**
	 * Reloads from the table and replaces banners, then gives the switcher one image URL per
	 * banner in the same order, so click positions map back to entries. When nothing is stored,
	 * the switcher is left untouched. The table is queried with the place given to the
	 * constructor, not this argument.
	 */
	public void showBanners(MyImageSwitcher pageSwitcher, String place) {
		this.banners = loadBanners();
		if (banners != null) {
			List<String> urls = new ArrayList<String>(banners.size());
			for (BannerItem banner : banners) {
				urls.add(banner.image);
			}
			pageSwitcher.setImages(urls);
			pageSwitcher.setVisibility(View.VISIBLE);
			pageSwitcher.setOnClickListener(new BannerClickListener(this));
		}
	}

	/**
	 * Queries the rows whose place equals the constructor's place and builds one BannerItem per
	 * row. It returns null, not an empty list, when there are no rows or the query throws. The
	 * cursor is closed in every case.
	 */
	public ArrayList<BannerItem> loadBanners() {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					BannerTable.CONTENT_URI, null, "place=?",
					new String[] { placeRef.get() }, null);
			if (cursor != null && cursor.getCount() > 0) {
				ArrayList<BannerItem> banners = new ArrayList<BannerItem>();
				while (cursor.moveToNext()) {
					BannerItem banner = new BannerItem();
					banner.image = cursor.getString(cursor
							.getColumnIndex("image"));
					banner.title = cursor.getString(cursor
							.getColumnIndex("title"));
					banner.url = cursor.getString(cursor
							.getColumnIndex("url"));
					banner.topicId = cursor.getString(cursor
							.getColumnIndex("topic_id"));
					banner.data = cursor.getString(cursor
							.getColumnIndex("data"));
					banner.other = cursor.getString(cursor
							.getColumnIndex("other"));
					banner.signUrl = cursor.getString(cursor
							.getColumnIndex("sign_url"));
					banners.add(banner);
				}
				return banners;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
}
