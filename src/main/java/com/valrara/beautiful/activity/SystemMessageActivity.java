/*
 * Shows the system message list by placing SystemMessageFragment in BaseActivity's shared fragment
 * layout, under a back button and a fixed title.
 */
package com.valrara.beautiful.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.fragment.SystemMessageFragment;

/**
 * 系统消息页面，返回时以结果码3通知调用方隐藏未读红点
 */
public class SystemMessageActivity extends BaseActivity {

    @Override
    public int getLayoutResource() {
        return R.layout.base_activity_fragment_layout;
    }

    @Override
    protected Fragment createFragment() {
        return SystemMessageFragment.newInstance();
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    protected void setupView() {
        setTitleText("系统消息");
        // The result is set once during setup, so any later finish of the page returns code 3, not
        // only a press of the back button.
        setResult(3);
    }

    @Override
    public void onClick(View v) {
    }
}
