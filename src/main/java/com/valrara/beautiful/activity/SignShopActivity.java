/*
 * Hosts SignShopFragment in the base layout with a title bar. It sets the fixed store title and a
 * back icon, and leaves clicks unhandled.
 */
package com.valrara.beautiful.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.fragment.SignShopFragment;

/**
 * 金币商城：用上传视频得到的金币兑换奖品
 */
public class SignShopActivity extends BaseActivity {

    @Override
    public int getLayoutResource() {
        return R.layout.base_activity_fragment_layout;
    }

    @Override
    protected Fragment createFragment() {
        return SignShopFragment.newInstance();
    }

    @Override
    protected void setupView() {
        setTitleText("金币商城");
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    public void onClick(View v) {
    }
}
