/*
 * Startup screen that starts auto-login and asks the server for the splash image config. It shows
 * a cached image only while the stored expiry is in the future and the file exists. SplashHandler,
 * given this activity, gets message 1 after 1 s when an image loaded, or message 2 after 2 s
 * otherwise. Tapping the slogan drops a pending 3 and sends 2 at once. The login callbacks only
 * set goMain, which starts false. SplashImageTask downloads an image to the fixed path for a later
 * start.
 */
package com.valrara.beautiful.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.support.libs.activity.BaseActivity;
import com.support.libs.storage.AppPaths;
import com.support.libs.utils.FileDownloader;
import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common2.SharedPrefs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告页：有未过期的广告图时显示它并倒计时，否则直接进入；有登录状态进首页，否则进登录页
 */
public class Splash2Activity extends BaseActivity implements UserManager.LoginListener {

    static final String SPLASH_IMAGE_PATH = AppPaths.picDir + "splash.jpg";

    View logoView;
    ImageView logoImage;
    Drawable splashDrawable;
    View sloganLayout;
    TextView skipTimeView;
    int skipSeconds = 3;
    Handler handler;
    boolean goMain;
    long lastUpdateTime;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_splash2_layout;
    }

    @Override
    protected void setupView() {
        logoView = findViewById(R.id.logo_view);
        logoImage = (ImageView) findViewById(R.id.logo_image);
        sloganLayout = findViewById(R.id.slogan_layout);
        skipTimeView = (TextView) findViewById(R.id.tv_skip_time);
        sloganLayout.setOnClickListener(this);
        handler = new SplashHandler(this);
        // 0 when no update time has been stored yet.
        lastUpdateTime = SharedPrefs.getLongValue(this, "prefs_splash_image_update_time", 0);

        // Set before autoLogin so its callbacks reach this screen.
        UserManager.setLoginListener(this);
        UserManager.autoLogin(this);

        Map<String, String> params = new HashMap<>();
        params.put("key", "splash.bg.image");
        params.put("platform", "2");
        ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/article/query_global_config",
                params, new Splash2ResponseListener(this), false);

        String image = SharedPrefs.getStringValue(this, "prefs_splash_image", null);
        long expireTime = SharedPrefs.getLongValue(this, "prefs_splash_image_expire_time", 0);
        // All three must hold. With no stored expiry, the default 0 is never later than now, and a
        // deleted file also means no image.
        if (!TextUtils.isEmpty(image) && expireTime > System.currentTimeMillis()
                && new File(SPLASH_IMAGE_PATH).exists()) {
            // createFromPath returns null for an unreadable file, which then takes the 2-second
            // branch below.
            splashDrawable = Drawable.createFromPath(SPLASH_IMAGE_PATH);
        }
        if (splashDrawable != null) {
            handler.sendEmptyMessageDelayed(1, 1000);
        } else {
            handler.sendEmptyMessageDelayed(2, 2000);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.slogan_layout) {
            handler.removeMessages(3);
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onLoginSucceeded(JSONObject json) {
        goMain = true;
    }

    @Override
    public void onLoginFailed(String msg, boolean isAutoLogin) {
        goMain = false;
    }

    @Override
    public void onSessionMissing() {
        goMain = false;
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending message, so no delayed step runs after the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
        // Cleared only while it is still this screen, so a listener set by a later screen stays.
        if (UserManager.loginListener == this) {
            UserManager.setLoginListener(null);
        }
        super.onDestroy();
    }

    /**
     * 下载广告图，下次启动时显示
     */
    static class SplashImageTask extends AsyncTask<Void, Void, Void> {

        private final String url;

        SplashImageTask(String url) {
            this.url = url;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // mkdirs creates the directory and its parents when they are missing, so the download
            // has a place to write.
            new File(AppPaths.picDir).mkdirs();
            // The class is static and keeps no reference to the activity, so it uses the
            // application instance as the context.
            FileDownloader.download(BeautifulApp.instance, url, SPLASH_IMAGE_PATH);
            return null;
        }
    }
}
