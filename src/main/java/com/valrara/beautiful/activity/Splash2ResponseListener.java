/*
 * Refreshes the cached splash image from a server reply. When the data object's updated_at differs
 * from activity.lastUpdateTime, the reply's url, update time and expiry are saved through
 * SharedPrefs.saveSplashImage. A SplashImageTask is then started with that url. An equal time
 * means the saved entry matches, and nothing is done.
 */
package com.valrara.beautiful.activity;

import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.common2.SharedPrefs;

import java.util.Map;

import org.json.JSONObject;

class Splash2ResponseListener implements ResponseListener {
    final Splash2Activity activity;

    Splash2ResponseListener(Splash2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> request) {
        try {
            JSONObject object = response.optJSONObject("data");
            if (object != null) {
                long updateTime = object.optLong("updated_at");
                if (activity.lastUpdateTime != updateTime) {
                    String url = object.optString("value");
                    long expiredTime = object.optLong("expired_at");
                    SharedPrefs.saveSplashImage(activity, "splash.bg.image",
                            updateTime, expiredTime, url);
                    new Splash2Activity.SplashImageTask(url).execute();
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onError(String error) {
    }
}
