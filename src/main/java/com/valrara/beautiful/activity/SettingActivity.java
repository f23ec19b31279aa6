/*
 * Settings screen. setupView restores the 3G/4G switch from preferences and hands its changes to
 * SettingSwitchListener, shows the current cache size, and routes three rows to onClick. Clearing
 * the cache recomputes the size text, About opens AboutActivity, and logout asks for confirmation
 * through SettingExitDialogListener.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.ToastUtils;
import com.support.libs.widgets.MessageDialog;
import com.support.libs.widgets.SwitchView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.common2.SharedPrefs;

/**
 * 设置：3G/4G网络开关、清除缓存、关于、退出登录
 */
public class SettingActivity extends BaseActivity {

    /**
     * Package-private, unlike the cache text, so other classes in this package can reach it.
     */
    SwitchView updateSwitch;
    private TextView cacheSizeText;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_setting_layout;
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    protected void setupView() {
        setTitleText("设置");
        updateSwitch = (SwitchView) findViewById(R.id.setting_switch_3g_4g);
        // The switch starts off when key_pref_switch_3g_4g has never been stored.
        updateSwitch.setState(SharedPrefs.getBooleanValue(this, "key_pref_switch_3g_4g", false));
        updateSwitch.setOnSwitchListener(new SettingSwitchListener(this));
        cacheSizeText = (TextView) findViewById(R.id.setting_cache_size);
        cacheSizeText.setText(CommonUtils.getCacheSizeText(this));
        findViewById(R.id.setting_cache_layout).setOnClickListener(this);
        findViewById(R.id.setting_about_layout).setOnClickListener(this);
        findViewById(R.id.setting_logout_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_cache_layout:
                CommonUtils.clearCache(this);
                // The size is read again after clearing, so the row shows the new value at once.
                cacheSizeText.setText(CommonUtils.getCacheSizeText(this));
                ToastUtils.showText(this, "缓存已清除");
                break;
            case R.id.setting_about_layout:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.setting_logout_button:
                MessageDialog.Builder builder = new MessageDialog.Builder(this);
                builder.setMessage("确定退出当前账号？");
                // Exit is on the negative button and cancel on the positive one;
                // SettingExitDialogListener tells them apart by the which value it receives.
                builder.setNegativeButton("退出").setPositiveButton("取消");
                builder.setOnButtonClickListener(new SettingExitDialogListener(this));
                builder.create().show();
                break;
        }
    }
}
