/*
 * Wraps the caller's adapter in a BaseRecyclerAdapter when header views or an item click listener
 * exist, and otherwise hands the raw adapter straight to RecyclerView. addHeaderView and
 * setOnItemClickListener either update an installed wrapper or call setAdapter again with the
 * stored inner adapter, so the decision to wrap is made again. While wrapped, innerObserver is
 * registered on the inner adapter and turns every change it reports into a full refresh of the
 * wrapper. An inner adapter that implements ClickableAdapter also gets the listener together with
 * the current header count.
 */
package com.support.libs.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.support.libs.adapter.BaseRecyclerAdapter;
import com.support.libs.adapter.ClickableAdapter;

import java.util.ArrayList;

/**
 * 支持头部View和条目点击的RecyclerView：有头部或点击监听器时，
 * 设置的适配器会被包装在 {@link BaseRecyclerAdapter} 中，点击回调的位置包含头部数量
 */
public class MyRecyclerView extends RecyclerView {

    /**
     * The same list instance is passed to each wrapper built in setAdapter. addHeaderView keeps
     * nulls and repeated views out of it.
     */
    private final ArrayList<View> headerViews = new ArrayList<View>();
    private BaseRecyclerAdapter.OnItemClickListener itemClickListener;
    /**
     * 调用者设置的适配器（未包装）
     */
    private Adapter innerAdapter;
    /**
     * 包装后的适配器，没有包装时为null
     */
    private BaseRecyclerAdapter wrapperAdapter;

    /**
     * 内部适配器数据变化时通知包装适配器
     */
    private final AdapterDataObserver innerObserver = new AdapterDataObserver() {
        // Range arguments are dropped: any insert, remove, move or change on the inner adapter
        // becomes one notifyDataSetChanged on the wrapper through notifyWrapper.
        @Override
        public void onChanged() {
            notifyWrapper();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyWrapper();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyWrapper();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyWrapper();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyWrapper();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyWrapper();
        }
    };

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 添加头部View，显示在列表最前面
     */
    public void addHeaderView(View view) {
        // A view already in the list is ignored, so each header appears at most once.
        if (view == null || headerViews.contains(view)) return;
        headerViews.add(view);
        // With a wrapper installed, it is refreshed, and a ClickableAdapter is told the new header
        // count because that count just grew by one.
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
            if (innerAdapter instanceof ClickableAdapter) {
                ((ClickableAdapter) innerAdapter).setOnItemClickListener(itemClickListener, headerViews.size());
            }
        } else if (innerAdapter != null) {
            // No wrapper yet: running setAdapter again now wraps, since headerViews is no longer
            // empty.
            setAdapter(innerAdapter);
        }
    }

    /**
     * 头部View的数量
     */
    public int getHeaderSize() {
        return headerViews.size();
    }

    /**
     * 设置条目点击监听器，回调的位置包含头部数量
     */
    public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
        // The wrapper stays installed even when listener is null. Only the listener and the header
        // offset are updated.
        if (wrapperAdapter != null) {
            wrapperAdapter.setOnItemClickListener(listener);
            if (innerAdapter instanceof ClickableAdapter) {
                ((ClickableAdapter) innerAdapter).setOnItemClickListener(listener, headerViews.size());
            }
        } else if (innerAdapter != null && listener != null) {
            // A null listener with no wrapper changes nothing, so it does not trigger a rebuild.
            setAdapter(innerAdapter);
        }
    }

    /**
     * 有头部View或点击监听器时，把适配器包装在 {@link BaseRecyclerAdapter} 中再设置
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is registered only when a wrapper was built (see below), so it is removed
        // only in that case.
        if (innerAdapter != null && wrapperAdapter != null) {
            innerAdapter.unregisterAdapterDataObserver(innerObserver);
        }
        innerAdapter = adapter;
        wrapperAdapter = null;
        // Example: no headers and a null listener take the else branch, and RecyclerView gets the
        // caller's adapter unchanged.
        if (adapter != null && (!headerViews.isEmpty() || itemClickListener != null)) {
            wrapperAdapter = new BaseRecyclerAdapter(headerViews, null, adapter);
            wrapperAdapter.setOnItemClickListener(itemClickListener);
            if (adapter instanceof ClickableAdapter) {
                ((ClickableAdapter) adapter).setOnItemClickListener(itemClickListener, headerViews.size());
            }
            // wrapperAdapter is already assigned here, so any callback that reaches notifyWrapper
            // finds the wrapper to refresh.
            adapter.registerAdapterDataObserver(innerObserver);
            super.setAdapter(wrapperAdapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    private void notifyWrapper() {
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
    }
}
