/*
 * Hosts QuestionDetailFragment in the base layout without a title bar, passing the topic_id extra
 * from the launch intent to its factory. Clicks are ignored.
 */
package com.valrara.beautiful.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.fragment.QuestionDetailFragment;

/**
 * 问题详情页：承载QuestionDetailFragment（自带顶部栏），问题ID由intent的topic_id传入
 */
public class QuestionDetailActivity extends BaseActivity {

    @Override
    public int getLayoutResource() {
        return R.layout.base_activity_fragment_without_title_layout;
    }

    @Override
    protected Fragment createFragment() {
        // If the extra is missing, the factory receives null.
        return QuestionDetailFragment.newInstance(getIntent().getStringExtra("topic_id"));
    }

    @Override
    public void onClick(View v) {
    }
}
