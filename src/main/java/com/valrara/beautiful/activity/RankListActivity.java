/*
 * Shows RankListFragment inside the base layout with a title bar. It sets a fixed title and a back
 * icon on the left button, and handles no clicks itself.
 */
package com.valrara.beautiful.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.fragment.RankListFragment;

/**
 * 产品榜单列表页
 */
public class RankListActivity extends BaseActivity {

    @Override
    public int getLayoutResource() {
        return R.layout.base_activity_fragment_layout;
    }

    @Override
    protected Fragment createFragment() {
        return RankListFragment.newInstance();
    }

    @Override
    protected void setupView() {
        setTitleText("榜单");
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    public void onClick(View v) {
    }
}
