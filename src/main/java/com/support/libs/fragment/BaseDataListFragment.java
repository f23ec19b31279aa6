/*
 * Backs a list with an in-memory item list instead of a cursor. onCreate reads the tag and creates
 * the list, subclasses fill it in initData once the activity exists, and clicks are translated
 * from adapter positions to list indexes before reaching onDataItemClicked or
 * onDataItemLongClicked.
 */
package com.support.libs.fragment;

import android.os.Bundle;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public abstract class BaseDataListFragment<T> extends BaseRecyclerListFragment
{

    public BaseDataListFragment()
    {
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        dataTag = getArguments().getString("tagId");
        // Iterators of a CopyOnWriteArrayList work on a snapshot, so the list can change while it
        // is being read elsewhere.
        items = new CopyOnWriteArrayList<T>();
    }

    protected abstract void initData();

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        initData();
        try {
            // Any exception from the notify is swallowed.
            recyclerView.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    protected boolean hasCachedData()
    {
        return items != null && items.size() > 0;
    }

    @Override
    protected boolean handleResponse(JSONObject jsonobject)
    {
        // Returns false for every response.
        return false;
    }

    @Override
    public void onItemClick(View view, int position)
    {
        int i = toDataIndex(position, recyclerView.getHeaderSize());
        if(i != -1)
            onDataItemClicked(i, items.get(i));
    }

    @Override
    public void onItemLongClick(View view, int position)
    {
        int i = toDataIndex(position, recyclerView.getHeaderSize());
        if(i != -1)
            onDataItemLongClicked(i, items.get(i));
    }

    protected void onDataItemLongClicked(int i, T t)
    {
    }

    protected int toDataIndex(int i, int headerSize)
    {
        // Subtracts the header count and returns -1 when the result lies outside the list: with
        // one header and three items, position 1 gives 0, while positions 0 and 4 both give -1.
        i -= headerSize;
        if(items == null || i < 0 || i > items.size() - 1)
            i = -1;
        return i;
    }

    protected abstract void onDataItemClicked(int i, T t);

    protected String dataTag;
    public CopyOnWriteArrayList<T> items;

    /**
     * 给fragment设置参数：列表标识tagId、加载id和布局；fragment为null时返回null
     */
    public static BaseDataListFragment newInstance(int loadId, String tag, int listLayout, BaseDataListFragment fragment)
    {
        if(fragment != null)
        {
            Bundle bundle = new Bundle(3);
            bundle.putString("tagId", tag);
            bundle.putInt("load_id", loadId);
            bundle.putInt("layoutResId", listLayout);
            fragment.setArguments(bundle);
        }
        return fragment;
    }
}
