/*
 * Shows GuideFragment as the only content of the base activity's layout variant without a title
 * bar, and adds no other behaviour.
 */
package com.valrara.beautiful.activity;

import android.support.v4.app.Fragment;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.fragment.GuideFragment;

/**
 * 首次运行的引导页
 */
public class GuideActivity extends BaseActivity {

    @Override
    public int getLayoutResource() {
        return R.layout.base_activity_fragment_without_title_layout;
    }

    @Override
    protected Fragment createFragment() {
        return new GuideFragment();
    }
}
