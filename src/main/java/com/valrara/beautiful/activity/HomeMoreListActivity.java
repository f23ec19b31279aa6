/*
 * Builds a tabbed list screen whose title and right title-bar button depend on the "topic_type"
 * string extra. setupView reads that extra first. It then attaches a HomeMorePagerAdapter to the
 * ViewPager, binds the TabPageIndicator to that pager, and gives the indicator a
 * HomePageChangeListener. Only type "3" gets the question icon, and tapping it opens
 * PublicProblemActivity.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.support.libs.widgets.TabPageIndicator;
import com.valrara.beautiful.R;

public class HomeMoreListActivity extends BaseActivity {
    /**
     * This is null until setupView reads the intent. getRightButtonResId treats null like any type
     * other than "3" and falls back to the base button.
     */
    String topicType;
    private ViewPager viewPager;
    private TabPageIndicator indicator;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * The page shown first. It keeps the int default of 0 because nothing in this class assigns
     * it.
     */
    int initialPage;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_home_viewpager_layout;
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    protected int getRightButtonResId() {
        if (TextUtils.equals(topicType, "3")) {
            return R.drawable.icon_questions_right;
        }
        return super.getRightButtonResId();
    }

    @Override
    protected void clickRightButton() {
        startActivity(new Intent(this, PublicProblemActivity.class));
    }

    @Override
    protected void setupView() {
        topicType = getIntent().getStringExtra("topic_type");
        if (TextUtils.equals(topicType, "3")) {
            setTitleText("问答");
        } else if (TextUtils.equals(topicType, "1")) {
            setTitleText("八一八");
        } else {
            setTitleText("案例");
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        indicator = (TabPageIndicator) findViewById(R.id.view_indicator);
        indicator.setPadding(0, 0, 0, 0);
        indicator.setOnPageChangeListener(new HomePageChangeListener(this));
        setupPager();
    }

    private void setupPager() {
        pagerAdapter = new HomeMorePagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        viewPager.setCurrentItem(initialPage);
    }

    @Override
    public void onClick(View v) {

    }

}
