/*
 * Shows a ViewPager driven by a row of radio buttons used as tabs, titled from the "title" extra.
 * setupView prepares the underline drawable, then initRadioButtons looks up the buttons and ends
 * by calling setupAdapter, so both exist before any page is shown. Taps go through onClick to
 * onRadioSelected, which moves the underline and switches pages. Swipes go to a
 * LabelPageChangeListener.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;

public class LabelAndLikeActivity extends BaseActivity {

    private FragmentPagerAdapter pagerAdapter;
    String title;
    String type;
    RadioButton[] radioButtons;
    Drawable selectedDrawable;
    Fragment currentFragment;
    /**
     * Index of the checked tab and the current page. It starts at 0, so the first button is
     * underlined on launch.
     */
    int selectedIndex = 0;
    int previousIndex = -1;
    private ViewPager viewPager;

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_label_like_layout;
    }

    @Override
    protected void setupView() {
        title = getIntent().getStringExtra("title");
        setTitleText(title);
        type = getIntent().getStringExtra("type");
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(2);
        selectedDrawable = getResources().getDrawable(R.drawable.bg_radio_bottom);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set once here to
        // its minimum size. Without them the underline would have no size.
        selectedDrawable.setBounds(0, 0, selectedDrawable.getMinimumWidth(), selectedDrawable.getMinimumHeight());
        initRadioButtons();
    }

    private void initRadioButtons() {
        TypedArray ids = getResources().obtainTypedArray(R.array.home_radio_ids);
        int length = ids.length();
        radioButtons = new RadioButton[length];
        for (int i = 0; i < length; i++) {
            // Each id in the array must name a RadioButton in this layout. Every button sends its
            // clicks to this activity.
            radioButtons[i] = (RadioButton) findViewById(ids.getResourceId(i, 0));
            radioButtons[i].setOnClickListener(this);
        }
        ids.recycle();
        radioButtons[selectedIndex].setCompoundDrawables(null, null, null, selectedDrawable);
        radioButtons[selectedIndex].setChecked(true);
        setupAdapter();
    }

    @Override
    public void onClick(View v) {
        onRadioSelected(v);
    }

    private void onRadioSelected(View view) {
        if (viewPager != null) {
            previousIndex = selectedIndex;
            // Clears every underline first so that only the new selection carries one.
            for (int i = 0; i < radioButtons.length; i++) {
                radioButtons[i].setCompoundDrawables(null, null, null, null);
            }
            // A view id outside the four cases leaves selectedIndex unchanged. For example,
            // tapping radio_three while on page 0 gives previousIndex 0 and selectedIndex 2.
            switch (view.getId()) {
            case R.id.radio_one:
                selectedIndex = 0;
                break;
            case R.id.radio_two:
                selectedIndex = 1;
                break;
            case R.id.radio_three:
                selectedIndex = 2;
                break;
            case R.id.radio_four:
                selectedIndex = 3;
                break;
            }
            selectRadio(selectedIndex);
            // Re-tapping the current tab only redraws its underline. A different tab jumps to its
            // page without the scroll animation.
            if (previousIndex != selectedIndex) {
                viewPager.setCurrentItem(selectedIndex, false);
            }
        }
    }

    private void selectRadio(int index) {
        radioButtons[index].setChecked(true);
        radioButtons[index].setCompoundDrawables(null, null, null, selectedDrawable);
    }

    public void setupAdapter() {
        pagerAdapter = new LabelPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The listener is attached after this call, so setting the initial page does not reach it.
        viewPager.setCurrentItem(selectedIndex);
        viewPager.setOnPageChangeListener(new LabelPageChangeListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 returning result code 4 is forwarded, and only when currentFragment is
        // non-null.
        if (requestCode == 100 && currentFragment != null && resultCode == 4) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
