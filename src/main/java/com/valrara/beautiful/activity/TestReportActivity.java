/*
 * Hosts a TestReportFragment built from the "apply_id" and "product_id" extras. The activity
 * forwards its results to that fragment and lets the fragment decide how a back press ends the
 * screen. The share-platform callbacks have empty bodies.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.support.libs.activity.BaseActivity;
import com.support.libs.fragment.BaseCursorListFragment;
import com.valrara.beautiful.R;
import com.valrara.beautiful.fragment.TestReportFragment;

import java.util.HashMap;

public class TestReportActivity extends BaseActivity implements PlatformActionListener {
    private BaseCursorListFragment reportFragment;

    @Override
    protected Fragment createFragment() {
        reportFragment = TestReportFragment.newInstance(getIntent().getStringExtra("apply_id"), getIntent().getStringExtra("product_id"));
        return reportFragment;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.base_activity_fragment_without_title_layout;
    }

    @Override
    protected void setupView() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key never finishes this activity by
        // itself; with no fragment it does nothing.
        if (reportFragment != null) {
            ((TestReportFragment) reportFragment).confirmExit();
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that reach the activity are also handed to the report fragment directly.
        if (reportFragment != null){
            reportFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
    }
}
