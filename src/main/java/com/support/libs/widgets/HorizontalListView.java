/*
 * Shows a BaseAdapter as a ViewPager, one full page per item. setAdapter wraps the list adapter in
 * a PagerAdapter, keeps every page it creates by position in pages, and passes the list adapter's
 * change notices on to it. On each page selection, the listener gets that page's view, its
 * position and whether the position went up. Then the list adapter rebinds the stored view in
 * place.
 */
package com.support.libs.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 横向整页滑动的列表，每页是BaseAdapter的一项
 */
public class HorizontalListView extends ViewPager {

    /**
     * Pages the pager currently holds, keyed by adapter position. instantiateItem adds them and
     * destroyItem removes them, so get returns null for a page not yet made or already dropped.
     */
    private final SparseArray<View> pages = new SparseArray<View>();

    private OnViewChangeListener viewChangeListener;

    private int lastPosition;

    private BaseAdapter listAdapter;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (viewChangeListener != null) {
                    // Direction is compared with the page selected before: 2 to 3 gives true, 3 to
                    // 2 gives false. lastPosition starts at 0, so a first selection of any later
                    // page reports true.
                    viewChangeListener.onViewChanged(pages.get(position), position, position > lastPosition);
                }
                // 监听器记下当前页后，重新绑定成为当前页的那一页
                if (listAdapter != null && pages.get(position) != null) {
                    // The stored page goes in as the convert view and the returned view is
                    // ignored, so the rebind only shows if the adapter fills the view it is given.
                    listAdapter.getView(position, pages.get(position), HorizontalListView.this);
                }
                // Updated after both uses above, so the next comparison sees this page.
                lastPosition = position;
            }
        });
    }

    public void setAdapter(final BaseAdapter adapter) {
        listAdapter = adapter;
        final PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A null convert view makes the list adapter build a fresh view for each page.
                View view = adapter.getView(position, null, container);
                container.addView(view);
                pages.put(position, view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                pages.remove(position);
            }
        };
        // 列表数据变化时，翻页器跟着刷新页数
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                pagerAdapter.notifyDataSetChanged();
            }
        });
        // Calls ViewPager's own setAdapter(PagerAdapter) overload, not this method.
        setAdapter(pagerAdapter);
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        viewChangeListener = listener;
    }

    /**
     * 翻页回调，isScrollRight表示向后翻
     */
    public interface OnViewChangeListener {
        void onViewChanged(View view, int position, boolean isScrollRight);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(View view, int position);

        void onPageSelected(View view, int position);
    }
}
