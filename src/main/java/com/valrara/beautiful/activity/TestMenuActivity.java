/*
 * Hosts TestFragment in a title-less fragment layout with a back-arrow left button; the click
 * handler is empty, so all interaction lives in the fragment.
 */
package com.valrara.beautiful.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.fragment.TestFragment;

public class TestMenuActivity extends BaseActivity {

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.base_activity_fragment_without_title_layout;
    }

    @Override
    protected Fragment createFragment() {
        return TestFragment.newInstance();
    }

    @Override
    public void onClick(View v) {

    }

}
