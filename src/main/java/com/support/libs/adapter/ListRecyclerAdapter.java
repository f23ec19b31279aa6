/*
 * Base RecyclerView adapter backed by a CopyOnWriteArrayList. It gives subclasses item counts,
 * position-based ids and lookups, and removal helpers that send the matching RecyclerView change
 * notices. A null list counts as empty in each of these methods.
 */
package com.support.libs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 封装数据操作
 *
 */
public abstract class ListRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public Context context;
    /**
     * 数据
     */
    protected CopyOnWriteArrayList<T> items;

    public ListRecyclerAdapter(Context context, CopyOnWriteArrayList<T> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 删除对象
     */
    public void removeItem(int adapterPosition) {
        if (items != null && items.size() > adapterPosition) {
            items.remove(adapterPosition);
            // notifyItemRemoved is called only after the element is removed, so the change reported matches
            // the list.
            notifyItemRemoved(adapterPosition);
        }
    }

    /**
     * 根据索引位置获取对象
     *
     * @param position - 对象集合索引
     */
    public T getItem(int position) {
        // Out-of-range positions and -1, the value RecyclerView uses for no position, give null.
        if (items != null && position < items.size() && position != -1) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * 清除所有对象
     */
    public void clear() {
        if (items != null) {
            // The size is read before clearing so the removed range covers every former item;
            // clearing 5 items reports positions 0 to 4.
            int count = items.size();
            items.clear();
            notifyItemRangeRemoved(0, count);
        }
    }
}
