/*
 * Search screen that shows a four-column grid of hot labels loaded from the label list request,
 * plus a row of radio tabs tied to a ViewPager of child fragments. initContentView builds the
 * toolbar, adds a header to the list and fills the radio array. Only then does it attach the
 * pager, which starts on currentIndex. A radio click clears every tab's bottom drawable, takes the
 * new index from the button id, and moves the pager without animation if the index changed.
 * Tapping a label in the grid opens LabelAndLikeActivity with that label as its title.
 */
package com.valrara.beautiful.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.support.libs.adapter.GridWrapperAdapter;
import com.support.libs.fragment.BaseDataListFragment;
import com.support.libs.utils.StatusBarUtils;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.activity.LabelAndLikeActivity;
import com.valrara.beautiful.adapter.SearchHotAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends BaseDataListFragment<String> {
    
    /**
     * Fields without an access modifier are package-private, so same-package helpers that are
     * handed this fragment, such as the text watcher and page listener, can read and set them.
     */
    FrameLayout searchHotLayout;
    LinearLayout searchListLayout;
    EditText searchEditText;
    String searchKeyword;
    private Toolbar toolbar;
    private MenuItem menuItem;
    private TextView cancelSearchView;
    private ViewPager viewPager;
    private android.support.v4.app.FragmentPagerAdapter pagerAdapter;
    /**
     * Index of the checked tab and the pager page; it starts at 0, so the first radio is checked
     * when the screen is built.
     */
    int currentIndex;
    /**
     * Tab index before the latest click; it is -1 until the first click and is compared with
     * currentIndex to decide whether the pager moves.
     */
    int previousIndex = -1;
    Fragment currentFragment;
    RadioButton[] radioButtons;
    Drawable checkedDrawable;
    
    /**
     * Builds the fragment with only one argument, the search layout id stored under layoutResId.
     */
    public static BaseDataListFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("layoutResId", R.layout.activity_search_layout);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initContentView(LayoutInflater inflater, View rootView) {
        initToolbar(rootView);
        // The header is inflated without a parent, so RecyclerView layout params are set on it
        // directly: full width, with height fitting its content.
        View header = inflater.inflate(R.layout.fragment_search_header_layout, null);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(params);
        recyclerView.addHeaderView(header);
        searchHotLayout = (FrameLayout) rootView.findViewById(R.id.search_hot_layout);
        searchListLayout = (LinearLayout) rootView.findViewById(R.id.search_list_layout);
        
        setRefreshEnabled(false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // Loaded before initRadioButtons, which marks the current tab with it. It is given bounds
        // because setCompoundDrawables draws with the drawable's existing bounds, not its
        // intrinsic size.
        checkedDrawable = getResources().getDrawable(R.drawable.bg_radio_bottom);
        checkedDrawable.setBounds(0, 0, checkedDrawable.getMinimumWidth(), checkedDrawable.getMinimumHeight());
        initRadioButtons(rootView);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
    }
    
    /**
     * The home_radio_ids resource array sets how many tabs exist, and each id in it must resolve
     * to a RadioButton inside rootView.
     */
    private void initRadioButtons(View rootView) {
        TypedArray ta = getResources().obtainTypedArray(R.array.home_radio_ids);
        int size = ta.length();
        radioButtons = new RadioButton[size];
        for (int i = 0; i < radioButtons.length; i++) {
            radioButtons[i] = (RadioButton) rootView.findViewById(ta.getResourceId(i, 0));
            radioButtons[i].setOnClickListener(this);
        }
        ta.recycle();
        radioButtons[currentIndex].setCompoundDrawables(null, null, null, checkedDrawable);
        radioButtons[currentIndex].setChecked(true);
        // The pager is attached only after the radio array is filled and the current tab is
        // marked.
        initPager();
    }
    
    private void initPager() {
        pagerAdapter = new SearchPagerAdapter(this, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(new SearchPageChangeListener(this));
    }
    
    private void initToolbar(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setHasOptionsMenu(true);
        // Only on KitKat or later is the top padding set to the host's status bar height; this
        // call also sets left, right and bottom padding to zero.
        if (isKitKatOrLater) {
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(hostActivity);
            toolbar.setPadding(0, statusBarHeight, 0, 0);
        }
        toolbar.inflateMenu(R.menu.menu_main);
        // menuItem keeps the menu's second item; both it and the first item start hidden.
        menuItem = toolbar.getMenu().getItem(1);
        MenuItem actionItem = toolbar.getMenu().getItem(0);
        menuItem.setVisible(false);
        actionItem.setVisible(false);
        cancelSearchView = (TextView) rootView.findViewById(R.id.cancel_search);
        cancelSearchView.setOnClickListener(new SearchBackClickListener(this));
        searchEditText = (EditText) rootView.findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
    }

    @Override
    protected void onNoCacheData() {
    }

    /**
     * Requests the label list with no parameters; handleResponse receives the reply through
     * requestCallback.
     */
    @Override
    protected void onRequestStart() {
        HashMap<String, String> params = new HashMap<>();
        ResponseChecker.getRequest(hostActivity, "https://api.example/app/api/v1/label/list_label", params, requestCallback, false);
    }

    /**
     * Replaces items with the name of each entry in data.labels and returns true only if at least
     * one label was read. A missing labels array returns false and leaves items unchanged. An
     * empty array clears items and still returns false.
     */
    @Override
    protected boolean handleResponse(JSONObject response) {
        boolean handled = false;
        if (ResponseChecker.isSuccess(response)) {
            JSONArray array = response.optJSONObject("data").optJSONArray("labels");
            if (array == null) return false;
            int length = array.length();
            items.clear();
            if (length > 0) {
                JSONObject labelObject;
                for (int i = 0; i < length; i++) {
                    labelObject = array.optJSONObject(i);
                    items.add(labelObject.optString("name"));
                    if (recyclerView != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();// 通知适配器更新数据
                    }
                }
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Wraps SearchHotAdapter in a four-column grid and sizes each cell so that four cells, two
     * outer paddings and three gaps fill the screen width.
     */
    @Override
    protected RecyclerView.Adapter createAdapter() {
        GridWrapperAdapter adapter = new GridWrapperAdapter(hostActivity, 4, new SearchHotAdapter(hostActivity, items));
        Resources resources = hostActivity.getResources();
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        int padding = resources.getDimensionPixelOffset(R.dimen.activity_vertical_margin);
        int margin = resources.getDimensionPixelOffset(R.dimen.medal_detail_mid_margin);
        // Example: width 1080, padding 32 and margin 16 give (1080 - 64 - 48) / 4 = 242 pixels per
        // cell; integer division drops any remainder.
        adapter.setItemSize((screenWidth - padding * 2 - margin * 3) / 4, -2);
        adapter.setItemMargins(padding, padding, margin, 0, margin);
        return adapter;
    }

    @Override
    protected void onDataItemClicked(int position, String label) {
        startActivity(new Intent(hostActivity, LabelAndLikeActivity.class)
                .putExtra("title", label)
                .putExtra("type", "5"));
    }

    /**
     * Always allows a request, whatever the pull direction, force flag or time.
     */
    @Override
    protected boolean shouldRequest(boolean is1PullUp, boolean force, long currentTime) {
        return true;
    }

    /**
     * In this class, only the radio buttons register this fragment as their click listener, so
     * every click is handled as a tab click.
     */
    @Override
    public void onClick(View view) {
        onRadioClick(view);
    }

    /**
     * 四个tab的点击
     */
    private void onRadioClick(View view) {
        // Example: on tab 0, tapping radio_three sets previousIndex to 0 and currentIndex to 2,
        // underlines the third tab and jumps the pager to page 2. An id not in the switch leaves
        // currentIndex unchanged, so the same tab is marked again and the pager stays put.
        if (viewPager == null) return;
        previousIndex = currentIndex;
        for (int i = 0; i < radioButtons.length; i++) {
            radioButtons[i].setCompoundDrawables(null, null, null, null);
        }
        switch (view.getId()) {
            case R.id.radio_one:
                currentIndex = 0;
                break;
            case R.id.radio_two:
                currentIndex = 1;
                break;
            case R.id.radio_three:
                currentIndex = 2;
                break;
            case R.id.radio_four:
                currentIndex = 3;
                break;
        }
        selectRadio(currentIndex);
        if (previousIndex != currentIndex) {
            viewPager.setCurrentItem(currentIndex, false);
        }
    }
    
    /**
     * The parameter shadows the field of the same name; callers pass the field's value.
     */
    private void selectRadio(int currentIndex) {
        radioButtons[currentIndex].setChecked(true);
        radioButtons[currentIndex].setCompoundDrawables(null, null, null, checkedDrawable);
    }
}
