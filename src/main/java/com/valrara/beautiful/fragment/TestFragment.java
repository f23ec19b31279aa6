/*
 * Shows three questionnaire entry images, and each opens TestActivity for group 1, 2 or 3 with the
 * matching title and content fields as extras. The toolbar is padded for the status bar and both
 * built-in menu items are hidden. A right-hand results link appears only when a logged-in user has
 * a true "show_test_result" flag stored under their user id. Each resume with a non-empty token
 * requests the user's questionnaire info, which is handled by a TestResultListener given this
 * fragment. When the fragment becomes visible after its views exist, a runnable is posted to the
 * first image after 500 ms, and runOnImage posts another to the same view.
 */
package com.valrara.beautiful.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.support.libs.fragment.BaseFragment;
import com.support.libs.utils.StatusBarUtils;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.ResultActivity;
import com.valrara.beautiful.activity.TestActivity;
import com.valrara.beautiful.common2.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

public class TestFragment extends BaseFragment {

    /**
     * Computed once per class load: true on API 19 (KitKat) and above, where the toolbar gets
     * extra top padding.
     */
    private static final boolean isStatusBarSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    private Toolbar toolbar;

    private TextView toolbarTitle;

    /**
     * Package-private and not assigned in this class. title1–3 and content1–3 are sent as extras,
     * so null values go out if nothing has set them.
     */
    TextView titleView1;
    TextView titleView2;
    TextView titleView3;
    String title1;
    String title2;
    String title3;

    String content1;
    String content2;
    String content3;

    ImageView startImage;

    private ImageView toolbarLeftImage;

    TextView toolbarRightText;

    public static TestFragment newInstance() {

        TestFragment f = new TestFragment();
        Bundle args = new Bundle(2);
        args.putInt("layoutResId", R.layout.fragment_test_layout);
        f.setArguments(args);

        return f;
    }

    @Override
    protected void onViewInflated(LayoutInflater inflater, View root) {
        super.onViewInflated(inflater, root);

        initToolbar(root);

        // Kept in a field because startDelayedTask, runOnImage and setUserVisibleHint all post to
        // it.
        startImage = (ImageView) root.findViewById(R.id.imageView1);
        startImage.setOnClickListener(this);

        root.findViewById(R.id.imageView2).setOnClickListener(this);
        root.findViewById(R.id.imageView3).setOnClickListener(this);

        titleView1 = (TextView) root.findViewById(R.id.tv_title1);
        titleView2 = (TextView) root.findViewById(R.id.tv_title2);
        titleView3 = (TextView) root.findViewById(R.id.tv_title3);

    }

    public void loadQuestionInfo() {

        Map<String, String> map = new HashMap<>();
        map.put("token", UserManager.getToken());

        ResponseChecker.getRequest(hostActivity, "https://api.example/app/api/v1/questionnaire/user_question_info", map, new TestResultListener(this), false);
    }

    private void initToolbar(View root) {
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);

        toolbar.setTitle("");

        if (toolbar != null) {
            setHasOptionsMenu(true);

            if (isStatusBarSupported) {
                int top = StatusBarUtils.getStatusBarHeight(hostActivity);
                toolbar.setPadding(0, top, 0, 0);
            }

            toolbarTitle = (TextView) root.findViewById(R.id.toolbar_title);
            toolbar.inflateMenu(R.menu.menu_main);
            // Requires menu_main to hold at least two items, otherwise getItem throws; items 0 and
            // 1 are both hidden.
            MenuItem item1 = toolbar.getMenu().getItem(1);
            MenuItem item2 = toolbar.getMenu().getItem(0);
            item1.setVisible(false);
            item2.setVisible(false);

            toolbarLeftImage = (ImageView) root.findViewById(R.id.toolbar_left_img);
            toolbarRightText = (TextView) root.findViewById(R.id.toolbar_right_text);
            toolbarLeftImage.setOnClickListener(this);

            // A logged-out user (empty token) never sees the results link, whatever is stored. A
            // logged-in user sees it only when the key "show_test_result" followed by the user id
            // holds true.
            boolean showResultBut = false;
            if(!TextUtils.isEmpty(UserManager.getToken())) {
                showResultBut = SharedPrefs.getBooleanValue(hostActivity, "show_test_result" + UserManager.getUserId(), false);
            }

            toolbarRightText.setVisibility(showResultBut ? View.VISIBLE : View.GONE);
            toolbarRightText.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_left_img:
                // The back image finishes the whole host activity, not just this fragment.
                hostActivity.finish();
                break;

            case R.id.toolbar_right_text:
                startActivity(new Intent(hostActivity, ResultActivity.class));
                break;
            case R.id.imageView1:
                startActivity(new Intent(hostActivity, TestActivity.class).putExtra("group_id", 1).putExtra("title", title1).putExtra("content", content1));
                break;

            case R.id.imageView2:
                startActivity(new Intent(hostActivity, TestActivity.class).putExtra("group_id", 2).putExtra("title", title2).putExtra("content", content2));
                break;

            case R.id.imageView3:
                startActivity(new Intent(hostActivity, TestActivity.class).putExtra("group_id", 3).putExtra("title", title3).putExtra("content", content3));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests only with a token, so a logged-out user triggers no network call; every return
        // to the screen repeats the request.
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            loadQuestionInfo();
        }
    }

    public void startDelayedTask() {
        // The runnable gets this fragment and runs on the UI thread about 500 ms later.
        startImage.postDelayed(new TestGuideMainRunnable(this), 500);
    }

    /**
     * Posting to startImage's queue runs the runnable on the UI thread after work already queued
     * there; nothing happens while startImage is null.
     */
    final void runOnImage() {
        if (startImage != null) {
            startImage.post(new TestGuideTestRunnable(this));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // ViewPager can report visibility before onViewInflated has run, so the null check
            // skips that call; only later visible calls schedule the delayed task.
            if (startImage != null) {
                startDelayedTask();
            }
        }
    }
}
