/*
 * Shows the detail list for one theme. It passes the "id" extra to ThemeDetailListFragment and
 * uses the "name" extra as the title. The right button opens a complaint screen for that theme
 * when a token exists, or a login prompt when it does not.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.utils.DialogUtils;
import com.valrara.beautiful.R;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.fragment.ThemeDetailListFragment;

/**
 * 主题详情页
 */
public class ThemeDetailActivity extends BaseActivity {
    private BaseCursorListFragment listFragment;

    @Override
    protected Fragment createFragment() {
        listFragment = ThemeDetailListFragment.newInstance(getIntent().getStringExtra("id"));
        return listFragment;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.base_activity_fragment_layout;
    }

    @Override
    protected void setupView() {
        setTitleText(getIntent().getStringExtra("name"));
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    protected CharSequence getRightButtonText() {
        return "吐槽";
    }

    @Override
    protected void clickRightButton() {
        super.clickRightButton();
        // An empty or missing token counts as logged out, and the prompt's buttons are handled by
        // LoginPromptListener.
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            String theme_id = getIntent().getStringExtra("id");
            // The complaint screen receives the same "id" extra that built the list.
            startActivity(new Intent(this, PublicComplaintActivity.class).putExtra("id", theme_id));
        } else {
            DialogUtils.showConfirmDialog(this, "您还没有登录", "取消", "去登录", new LoginPromptListener(this));
        }
    }

    @Override
    public void onClick(View v) {

    }
}
