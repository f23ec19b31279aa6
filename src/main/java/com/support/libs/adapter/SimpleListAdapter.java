/*
 * Base BaseAdapter for list and grid views that splits getView into createView and bindView.
 * createView runs only when there is no recycled view, and bindView runs for every position.
 * Subclasses hold their data in items and inflate layoutId with the shared inflater; the
 * subclasses shown keep a view holder in the row's tag between the two steps.
 */
package com.support.libs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class SimpleListAdapter<T> extends BaseAdapter {

    public Context context;
    protected final LayoutInflater inflater;

    /**
     * 列表数据
     */
    protected List<T> items;

    /**
     * 列表项布局文件ID
     */
    protected int layoutId;

    /**
     * 每个Item的宽高
     */
    protected int itemSize;

    public SimpleListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null && position < items.size() && position > -1) {
            return items.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0; subclasses that need distinct ids override this.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(position);
        }

        bindView(convertView, position);

        return convertView;
    }

    protected abstract View createView(int position);

    protected abstract void bindView(View view, int position);
}
