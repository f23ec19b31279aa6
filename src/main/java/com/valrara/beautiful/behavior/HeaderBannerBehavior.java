/*
 * Moves the header by setting its translationY between -height (fully hidden) and 0 (fully shown).
 * When scrolling up, it takes distance from vertical nested scrolls before the list uses it; when
 * pulling down, it takes only what the list left over. headerView is remembered from layout or
 * from the start of a nested scroll, so collapse() can move it later. moveHeader is the single
 * place that clamps the offset and fires the listener callbacks.
 */
package com.valrara.beautiful.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * 首页顶部横幅的滑动行为：列表向上滑时横幅跟着收起，列表到顶再下拉时横幅展开，
 * 展开和收起完成时通知监听者
 */
public class HeaderBannerBehavior extends CoordinatorLayout.Behavior<View> {

    private OnHeaderStateListener headerStateListener;
    private View headerView;
    /**
     * Starts true and flips only when moveHeader reaches an end: false at exactly -height, and
     * true again at exactly 0.
     */
    private boolean headerExpanded = true;

    public HeaderBannerBehavior() {
    }

    public HeaderBannerBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHeaderStateListener(OnHeaderStateListener listener) {
        headerStateListener = listener;
    }

    /**
     * 横幅是否处于展开状态，完全收起前都算展开
     */
    public boolean isHeaderExpanded() {
        return headerExpanded;
    }

    /**
     * 收起横幅
     */
    public void collapse() {
        if (headerView != null) {
            // Does nothing until the header has been laid out or scrolled, because headerView is
            // set only then; the move is applied at once, with no animation.
            moveHeader(headerView, -headerView.getHeight());
        }
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        headerView = child;
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild,
                                       View target, int axes, int type) {
        headerView = child;
        // Accepting only vertical scrolls is what makes the pre-scroll and scroll callbacks below
        // run for this header.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy,
                                  int[] consumed, int type) {
        // 向上滑先收起横幅，横幅收完后再交给列表滚动
        if (dy > 0 && child.getTranslationY() > -child.getHeight()) {
            float before = child.getTranslationY();
            moveHeader(child, before - dy);
            // consumed[1] reports how far the header actually moved, so the list scrolls only the
            // remainder. Example: with height 200, translation -150 and dy 80, the target -230
            // clamps to -200, the header uses 50 and the list gets the other 30.
            consumed[1] = (int) (before - child.getTranslationY());
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed,
                               int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // 列表已到顶仍在下拉时展开横幅
        if (dyUnconsumed < 0) {
            // dyUnconsumed is negative here, so subtracting it moves the header down; for example,
            // translation -200 with dyUnconsumed -60 gives -140.
            moveHeader(child, child.getTranslationY() - dyUnconsumed);
        }
    }

    private void moveHeader(View child, float translationY) {
        // Clamps the offset into the range from -height to 0.
        float y = Math.max(-child.getHeight(), Math.min(0, translationY));
        child.setTranslationY(y);
        boolean expanded = y == 0;
        boolean collapsed = y == -child.getHeight();
        if (expanded && !headerExpanded) {
            headerExpanded = true;
            if (headerStateListener != null) {
                headerStateListener.onHeaderExpanded();
            }
        } else if (!expanded && headerExpanded && collapsed) {
            headerExpanded = false;
            if (headerStateListener != null) {
                headerStateListener.onHeaderCollapsed();
            }
        }
    }

    /**
     * 横幅展开、收起的回调
     */
    public interface OnHeaderStateListener {
        void onHeaderExpanded();

        void onHeaderCollapsed();
    }
}
