/*
 * Shows a ListThemeFragment in the generic fragment-container layout under a fixed "热门话题" title,
 * with a back icon on the left.
 */
package com.valrara.beautiful.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.support.libs.fragment.BaseCursorListFragment;
import com.valrara.beautiful.R;
import com.valrara.beautiful.fragment.ListThemeFragment;

public class ListThemeActivity extends BaseActivity {
    /**
     * Holds the fragment that createFragment returns, typed as the base cursor list fragment.
     */
    private BaseCursorListFragment listFragment;

    @Override
    protected Fragment createFragment() {
        listFragment = ListThemeFragment.newInstance();
        return listFragment;
    }


    @Override
    public int getLayoutResource() {
        return R.layout.base_activity_fragment_layout;
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    protected void setupView() {
        setTitleText("热门话题");
    }

    @Override
    public void onClick(View v) {

    }
}
