/*
 * Builds a two-tab screen whose header, radio buttons and ViewPager share one selection index.
 * onViewInflated pads the header for the status bar, finds the views, hides the question text and
 * sends a request whose reply goes to queryListener. setupViewPager then installs the pager
 * adapter and a page-change listener, and it can only work after onViewInflated has found
 * viewPager. Tab taps and updateTabs keep selectedIndex, the checked radio button and the pager
 * position in step. The question text is shown only while the second tab (index 1) is selected.
 */
package com.valrara.beautiful.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.support.libs.fragment.BaseFragment;
import com.support.libs.utils.StatusBarUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;

import java.util.HashMap;

public class TalkTalkFragment extends BaseFragment {

    private TextView questionView;

    private ViewPager viewPager;

    private RadioButton leftRadio;

    private RadioButton rightRadio;

    private android.support.v4.app.FragmentPagerAdapter pagerAdapter;

    /**
     * Records the layout to inflate under the "layoutResId" argument key; the Bundle capacity of 2
     * is only a sizing hint.
     */
    public static TalkTalkFragment newInstance() {
        TalkTalkFragment f = new TalkTalkFragment();
        Bundle args = new Bundle(2);
        args.putInt("layoutResId", R.layout.fragment_talk_talk_layout);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void onViewInflated(LayoutInflater inflater, View root) {
        super.onViewInflated(inflater, root);
        RelativeLayout relativeLayout = (RelativeLayout) root.findViewById(R.id.home_title_layout);

        // isKitKatOrLater is inherited from BaseFragment. On those versions the header gets the
        // status bar height as both top and bottom padding, so a 24 px status bar adds 48 px of
        // height.
        if (isKitKatOrLater) {
            int height = StatusBarUtils.getStatusBarHeight(hostActivity);
            relativeLayout.setPadding(0, height, 0, height);
        }

        questionView = (TextView) root.findViewById(R.id.tv_question);
        // Starts hidden because selectedIndex starts at 0, the first tab, and updateTabs shows it
        // only for index 1.
        questionView.setVisibility(View.GONE);
        questionView.setOnClickListener(new TalkTalkAskClickListener(this));

        viewPager = (ViewPager) root.findViewById(R.id.viewPager);
        leftRadio = (RadioButton) root.findViewById(R.id.radio_left);
        rightRadio = (RadioButton) root.findViewById(R.id.radio_right);
        leftRadio.setOnClickListener(this);
        rightRadio.setOnClickListener(this);

        // The reply is handled by queryListener, a TalkTalkInfoListener built with this fragment;
        // the parameter map is empty.
        this.requestComplaintList();
    }

    private void requestComplaintList() {
        HashMap<String, String> params = new HashMap<>();

        ResponseChecker.getRequest(hostActivity, "https://api.example/app/api/v1/topic/query_complaint", params, queryListener, false);
    }

    /**
     * Index of the selected tab: 0 is the left radio button and first page, 1 the right ones; any
     * other value checks neither button.
     */
    int pendingIndex = -1;
    int selectedIndex = 0;

    protected Fragment childFragment;

    Fragment currentFragment;

    protected ResponseListener queryListener = new TalkTalkInfoListener(this);

    public void setupViewPager() {
        pagerAdapter = new TalkTalkPagerAdapter(this, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(selectedIndex);
        viewPager.setOnPageChangeListener(new TalkTalkPageChangeListener(this));
    }

    /**
     * Returns early until the radio buttons are found. Once they are, questionView is set too,
     * because onViewInflated assigns it before them.
     */
    final void updateTabs() {
        if (leftRadio == null || rightRadio == null) {
            return;
        }
        leftRadio.setChecked(selectedIndex == 0);
        rightRadio.setChecked(selectedIndex == 1);

        questionView.setVisibility(selectedIndex == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.radio_left:
                // Tapping the tab that is already selected does nothing, so the pager is not moved
                // again.
                if (selectedIndex != 0) {
                    selectedIndex = 0;
                    updateTabs();
                    if (viewPager != null) {
                        viewPager.setCurrentItem(selectedIndex);
                    }
                }
                break;
            case R.id.radio_right:
                if (selectedIndex != 1) {
                    selectedIndex = 1;
                    updateTabs();
                    if (viewPager != null) {
                        viewPager.setCurrentItem(selectedIndex);
                    }
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Empties the menu before the superclass runs, so items left by the host or other
        // fragments do not appear on this screen.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    String leftTitle;
    String rightTitle;
    String leftContent;
    String rightContent;
}
