/*
 * Hosts SearchFragment in the base layout without a title bar. The activity supplies only the
 * layout and the fragment, and ignores clicks.
 */
package com.valrara.beautiful.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.fragment.SearchFragment;

/**
 * 搜索页：承载SearchFragment，搜索框和返回按钮都在Fragment自己的顶部栏里
 */
public class SearchActivity extends BaseActivity {

    @Override
    public int getLayoutResource() {
        return R.layout.base_activity_fragment_without_title_layout;
    }

    @Override
    protected Fragment createFragment() {
        // The factory creates a new fragment each time the base class asks for one.
        return SearchFragment.newInstance();
    }

    @Override
    public void onClick(View v) {
    }
}
