/*
 * Shows two MissionListFragment pages in a ViewPager, with two radio buttons acting as tabs and a
 * toolbar padded below the status bar. The tab state lives in currentTab. Swiping fires
 * onPageSelected, which updates currentTab and rechecks the radios. A radio click updates
 * currentTab, rechecks the radios and moves the pager. The activity is the click listener for the
 * back icon, the points link and both radios, all handled in onClick.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.support.libs.activity.BaseActivity;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.utils.StatusBarUtils;
import com.valrara.beautiful.R;
import com.valrara.beautiful.fragment.MissionListFragment;

import java.lang.reflect.Field;

public class MissionListActivity extends BaseActivity {

    private ViewPager viewPager;
    private FragmentStatePagerAdapter pagerAdapter;
    private RadioButton leftRadio;
    private RadioButton rightRadio;
    private Fragment currentFragment;
    /**
     * selectedPage starts at -1 so the first setPrimaryItem call with a fragment records its page.
     * currentTab is the page index, 0 or 1, and the pager starts on it.
     */
    private int selectedPage = -1;
    private int currentTab = 0;
    /**
     * API level 19 is Android 4.4; only from there on is the status bar height added to the
     * toolbar padding.
     */
    protected final static boolean isKitKatOrAbove = Build.VERSION.SDK_INT >= 19;


    @Override
    public int getLayoutResource() {
        return R.layout.activity_mission_layout;
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    protected Fragment createFragment() {
        return super.createFragment();
    }

    @Override
    protected void setupView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        leftRadio = (RadioButton) findViewById(R.id.radio_left);
        rightRadio = (RadioButton) findViewById(R.id.radio_right);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_point_detail).setOnClickListener(this);
        leftRadio.setOnClickListener(this);
        rightRadio.setOnClickListener(this);

        initViewPager();
        Toolbar toolBar = (Toolbar) findViewById(R.id.home_title_layout);
        if (isKitKatOrAbove) {
            int topHeight = StatusBarUtils.getStatusBarHeight(this);
            // Top padding is the status bar height plus 15 and bottom padding is that height minus
            // 15; for a 75-pixel status bar this gives 90 on top and 60 below.
            toolBar.setPadding(0, topHeight + 15, 0, topHeight - 15);
        }
    }

    private void initViewPager() {
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                BaseCursorListFragment fragment = null;
                // Page 0 passes "0" to newInstance and page 1 passes "1". getCount is 2, so no
                // other index is requested and the null default is never returned.
                switch (i) {
                    case 0:
                        fragment = MissionListFragment.newInstance("0");
                        break;
                    case 1:
                        fragment = MissionListFragment.newInstance("1");
                        break;
                }
                return fragment;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
                // A separate remove transaction follows the adapter's own cleanup;
                // commitAllowingStateLoss lets it run even after the activity's state has been
                // saved.
                getSupportFragmentManager().beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
                // Clear the removed fragment's parent reference
                try {
                    Field mParentFragment = Fragment.class.getDeclaredField("mParentFragment");
                    mParentFragment.setAccessible(true);
                    // Reflection errors are swallowed, so if the field cannot be found or set, the
                    // page is still destroyed normally.
                    mParentFragment.set(object, null);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                }
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "吐槽" : "问答";
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                if (object != null) {
                    // The current fragment is refreshed when the shown page changes or when
                    // mFragment is null.
                    if (selectedPage != position || mFragment == null) {
                        selectedPage = position;
                        currentFragment = (Fragment) object;
                        if (currentFragment == null) return;
                    }
                }
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentTab);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                currentTab = i;
                updateTabs();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void updateTabs() {
        if (leftRadio != null && rightRadio != null) {
            leftRadio.setChecked(currentTab == 0);
            rightRadio.setChecked(currentTab == 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_point_detail:
                startActivity(new Intent(this, MyPointDetailActivity.class));
                break;
            case R.id.radio_left:
                // The guard skips the work when the tab is already shown. setCurrentItem then
                // fires onPageSelected, which sets the same currentTab and rechecks the radios
                // again.
                if (currentTab != 0) {
                    currentTab = 0;
                    updateTabs();
                    if (viewPager != null)
                        viewPager.setCurrentItem(currentTab);
                }
                break;
            case R.id.radio_right:
                if (currentTab != 1) {
                    currentTab = 1;
                    updateTabs();
                    if (viewPager != null)
                        viewPager.setCurrentItem(currentTab);
                }
                break;
        }
    }
}
