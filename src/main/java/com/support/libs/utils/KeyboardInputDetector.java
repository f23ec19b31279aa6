/*
 * Coordinates the soft keyboard with a panel given the keyboard's height. forActivity creates the
 * detector and the setters attach the container, edit text, toggle views and panel. init needs the
 * edit text already set: it sets the window's soft-input mode, hides the keyboard through that
 * view and registers the layout listener that drives showPanel and hidePanel. activeViewId is the
 * state shared with all listener classes: 0 means nothing is active, 1 means the keyboard is
 * active, and any other value is the id of the toggle view whose panel is open. The measured
 * keyboard height is cached in preferences so the panel can match it while the keyboard is closed.
 */
package com.support.libs.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.support.libs.storage.AppPaths;

/**
 * 软键盘输入检测
 */
public class KeyboardInputDetector {

    public interface HeightChangeListener {
        void onHeightChanged(View keyboardView, int height);
    }

    private HeightChangeListener heightListener;
    /**
     * Holds the soft_input_height cache, written by measureSoftInputHeight and read when no live
     * measurement is available.
     */
    SharedPreferences preferences;
    /**
     * Optional; when null, the delayed container resizes are skipped.
     */
    View container;
    Activity activity;
    int activeViewId;
    private InputMethodManager inputMethodManager;
    private View contentView;
    private View panel;
    private EditText editText;

    /**
     * Last height seen by GlobalLayoutListener; starts at -1 so the first pass normally counts as
     * a change.
     */
    int lastHeight = -1;
    int statusBarHeight;
    /**
     * Set on API 19 and above; decides whether showPanel makes the panel visible or only sizes it
     * while it stays gone.
     */
    private boolean adjustResizeMode = false;

    private KeyboardInputDetector() {

    }

    public static KeyboardInputDetector forActivity(Activity activity) {
        KeyboardInputDetector detector = new KeyboardInputDetector();
        detector.activity = activity;
        detector.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        detector.preferences = activity.getSharedPreferences("android.support.design", Context.MODE_PRIVATE);
        return detector;
    }

    public KeyboardInputDetector setContainer(View container) {
        this.container = container;
        return this;
    }

    /**
     * Requests focus and installs the touch listener. Must be set before init, because
     * hideKeyboard and the delayed posts use this view.
     */
    public KeyboardInputDetector setEditText(EditText editText) {
        this.editText = editText;
        this.editText.requestFocus();
        this.editText.setOnTouchListener(new KeyboardTouchListener(this));
        return this;
    }

    public KeyboardInputDetector attachToggle(View view) {
        view.setOnClickListener(new KeyboardClickListener(this));
        return this;
    }

    public KeyboardInputDetector setPanel(View view) {
        this.panel = view;
        return this;
    }

    public KeyboardInputDetector init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            adjustResizeMode = true;
        }
        // Keeps the keyboard hidden at start and resizes the window when the keyboard opens.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        statusBarHeight = StatusBarUtils.getStatusBarHeight(activity);
        hideKeyboard();
        contentView = activity.getWindow().findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));
        return this;
    }

    /**
     * 如果面板显示了则隐藏
     */
    public boolean hidePanelIfShown() {
        // Returns true only when this call hid the panel.
        if (this.panel.isShown()) {
            hidePanel();
            return true;
        }
        return false;
    }

    final void showPanelFor(View view) {
        // Repeated calls for the same view do nothing.
        if (this.activeViewId != view.getId()) {
            this.activeViewId = view.getId();
            int softInputHeight = measureSoftInputHeight();
            if (softInputHeight <= 0) {
                // Falls back to the cached height, or to 3/7 of the screen; for example, 1920 × 3
                // / 7 = 822.
                softInputHeight = preferences.getInt("soft_input_height", AppPaths.screenHeight * 3 / 7);
            }
            hideKeyboard();
            this.panel.getLayoutParams().height = softInputHeight;
            this.panel.setVisibility(View.VISIBLE);
            this.panel.requestLayout();
            if (heightListener != null) {
                heightListener.onHeightChanged(view, softInputHeight);
            }
        }
    }

    public void reset() {
        activeViewId = 0;
        hidePanel();
        hideKeyboard();
    }

    /**
     * Called when the keyboard rises. The panel gets the keyboard height in both branches, so a
     * later toggle shows it at that size, and activeViewId becomes 1.
     */
    void showPanel(int softInputHeight) {
        if (softInputHeight == 0) {
            softInputHeight = preferences.getInt("soft_input_height", AppPaths.screenHeight * 3 / 7);
        }
        if (adjustResizeMode) {
            panel.getLayoutParams().height = softInputHeight;
            panel.setVisibility(View.VISIBLE);
        } else {
            panel.getLayoutParams().height = softInputHeight;
            panel.setVisibility(View.GONE);
        }
        this.activeViewId = 1;
    }

    /**
     * Height 1 and activeViewId 0 are set only if the panel was on screen, but the container
     * height restore is scheduled in every case.
     */
    final void hidePanel() {
        if (this.panel.isShown()) {
            this.panel.getLayoutParams().height = 1;
            this.panel.setVisibility(View.GONE);
            this.activeViewId = 0;
        }
        restoreHeightDelayed();
    }

    /**
     * Posts a LayoutAdjuster on the edit text after 100 ms, which shrinks the container to make
     * room for the keyboard.
     */
    final void hidePanelDelayed() {
        if (container != null) {
            editText.postDelayed(new LayoutAdjuster(this), 100);
        }
    }

    private void restoreHeightDelayed() {
        if (container != null) {
            editText.postDelayed(new HeightRestorer(this), 100);
        }
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 使用 getRootView().getHeight() - 可见区域底部 计算键盘高度，并缓存大于0的结果
     */
    final int measureSoftInputHeight() {
        // 应用区域
        Rect rect = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(rect);
        // 键盘区域
        int softInputHeight = activity.getWindow().getDecorView().getRootView().getHeight() - rect.bottom;

        // API 20及以上减去NavigationBar高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // Example: a root height of 1920, a visible bottom of 1000 and a navigation bar of 126
            // give 794.
            int nbh = getNavigationBarHeight();
            softInputHeight = softInputHeight - nbh;
        }
        if (softInputHeight < 0) {
            Log.w("KeyBoardInputDetector", "Warning: value of softInputHeight is below zero!");
        }

        // 缓存Preference
        if (softInputHeight > 0) {
            // Only positive heights are cached, so a closed keyboard never overwrites the saved
            // value.
            preferences.edit().putInt("soft_input_height", softInputHeight).apply();
        }
        return softInputHeight;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getNavigationBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Real minus usable display height gives the bar size; for example, 1920 real and 1794
        // usable give 126, and equal heights give 0.
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    /**
     * Notified by showPanelFor with the toggle view and the panel height.
     */
    public void setHeightListener(HeightChangeListener heightListener) {
        this.heightListener = heightListener;
    }
}
