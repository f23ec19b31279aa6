/*
 * Shows a floating date label over the image grid while it flings and hides it when the grid comes
 * to rest. While the label is visible, it shows the modified date of the image just after the
 * first visible cell.
 */
package com.support.libs.fragment;

import android.view.View;
import android.widget.AbsListView;

import com.support.libs.model.Image;
import com.support.libs.utils.CommonUtils;

class GridScrollListener implements AbsListView.OnScrollListener {
    final MultiImageSelectorFragment fragment;

    GridScrollListener(MultiImageSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Touch scrolling matches neither branch, so the label keeps the state set by the last
        // idle or fling event.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            fragment.timelineView.setVisibility(View.GONE);
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            fragment.timelineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (fragment.timelineView.getVisibility() == View.VISIBLE) {
            // For example, with 10 items, first visible 3 gives position 4. First visible 9 gives
            // 9, because position 10 would be past the end.
            int position = firstVisibleItem + 1 == absListView.getAdapter().getCount() ? absListView.getAdapter().getCount() - 1 : firstVisibleItem + 1;
            Image value = (Image) absListView.getAdapter().getItem(position);
            if (null != value) {
                fragment.timelineView.setText(CommonUtils.getFileModifiedDate(value.path));
            }
        }
    }
}
