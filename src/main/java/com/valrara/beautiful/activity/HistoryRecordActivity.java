/*
 * Shows a HistoryRecordFragment, built by its newInstance factory, in the generic
 * fragment-container layout. The left title-bar button uses the back icon, and clicks do nothing
 * because onClick is empty.
 */
package com.valrara.beautiful.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.fragment.HistoryRecordFragment;

public class HistoryRecordActivity extends BaseActivity {


    @Override
    public int getLayoutResource() {
        return R.layout.base_activity_fragment_layout;
    }

    @Override
    protected Fragment createFragment() {
        new HistoryRecordFragment();
        return HistoryRecordFragment.newInstance();
    }

    @Override
    public void onClick(View v) {}

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }
}
