/*
 * Handles the reply to the banner config request. On a success code with data, it parses the
 * embedded config and passes its banner array to BannerManager.saveBanners for place "1".
 * Otherwise it redisplays the banners already stored. Network errors are ignored, so the stored
 * banners stay as they are.
 */
package com.valrara.beautiful.widget;

import com.support.libs.volley.toolbox.ResponseListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BannerConfigCallback implements ResponseListener {
	
	final BannerManager owner;
	
	BannerConfigCallback(BannerManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void onError(String error) {
	}

	@Override
	public void onResponse(JSONObject json, Map<String, String> headers) {
		if (json == null) {
			return;
		}
		try {
			JSONObject status = json.optJSONObject("result");
			JSONObject data = json.optJSONObject("data");
			// A code of 0 with a data object counts as success. Any other code, or missing data,
			// falls back to showing the stored banners, but only if the switcher still exists.
			if (status.getInt("code") == 0 && data != null) {
				// "value" holds the config as a JSON string; its "main" array lists the banners
				String value = data.optString("value");
				JSONObject config = new JSONObject(value);
				String last_update = data.optString("updated_at");
				JSONArray ja_banners = config.optJSONArray("main");
				// refresh is true so the switcher is redrawn after storing. updated_at is saved as
				// the next request's last_update once rows are inserted.
				owner.saveBanners(ja_banners, "1", last_update, true);
			} else {
				if (owner.switcherRef != null && owner.switcherRef.get() != null) {
					owner.showBanners(owner.switcherRef.get(), "1");
				}
			}
		} catch (JSONException e) {
			// A malformed "value" string ends handling here without redrawing the switcher.
			e.printStackTrace();
		}
	}
	
}
