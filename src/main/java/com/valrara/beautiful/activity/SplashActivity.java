/*
 * Picks the first screen after launch. A login extra sends the user straight to LoginActivity,
 * passes the kick extra on as show_dialog, and finishes before the handler is made. Otherwise
 * SplashActivityHandler gets message 2 after 1 s on a first run, once the questionnaire fetch for
 * group 1 has started. On later runs it gets message 1 after 1 s.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.common2.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动页：首次运行预取测试题并进入引导页，否则进入广告页；退出登录时直接进入登录页
 */
public class SplashActivity extends BaseActivity {

    boolean navigated;

    private SplashActivityHandler handler;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_splash_layout;
    }

    @Override
    protected void setupView() {
        if (getIntent().getBooleanExtra("login", false)) {
            startActivity(new Intent(this, LoginActivity.class)
                    .putExtra("show_dialog", getIntent().getBooleanExtra("kick", false)));
            finish();
            return;
        }
        handler = new SplashActivityHandler(this);
        // The flag defaults to true, so a missing preference counts as a first run.
        if (SharedPrefs.getBooleanValue(this, "pref_key_pref_first_run", true)) {
            loadQuestionnaire(1);
            handler.sendEmptyMessageDelayed(2, 1000);
        } else {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * 预取一组皮肤测试题，存入question表
     */
    void loadQuestionnaire(int groupId) {
        Map<String, String> params = new HashMap<>();
        params.put("group_id", String.valueOf(groupId));
        // The group id goes as a string parameter; the listener gets this activity to handle the
        // reply.
        ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/questionnaire/list_question",
                params, new SplashQuestionResponseListener(this), false);
    }
}
