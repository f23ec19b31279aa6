/*
 * Feeds a RecyclerView from a primary cursor loader and, optionally, further loaders. onCreate
 * derives the primary loader id from the arguments, onActivityCreated sets up the adapter and
 * starts the loader, and onLoadFinished routes the primary cursor to bindCursorData, which
 * switches between the list, a loading state and the empty view. Cursors from any other loader id
 * go to cursorsById and onSecondaryCursorLoaded. Clicks map adapter positions back to cursor rows
 * past the header.
 */
package com.support.libs.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.storage.AppPaths;
import com.support.libs.utils.CommonUtils;
import com.support.libs.widgets.EmptyView;

import java.util.Map;

public abstract class BaseCursorListFragment extends BaseRecyclerListFragment
 implements LoaderManager.LoaderCallbacks<Cursor>
{

    public BaseCursorListFragment()
    {
    }

    /**
     * Stores tag, load id and layout in the arguments that onCreate reads; a null fragment is
     * returned unchanged.
     */
    public static BaseCursorListFragment newInstance(int loadIdIn, String tag, int listLayout, BaseCursorListFragment fragment)
    {
        if(fragment != null)
        {
            Bundle bundle = new Bundle(3);
            bundle.putString("tagId", tag);
            bundle.putInt("load_id", loadIdIn);
            bundle.putInt("layoutResId", listLayout);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        loadId = getArguments().getInt("load_id");
        layoutResId = getArguments().getInt("layoutResId", layoutResId);
        listTag = getArguments().getString("tagId");
        // The primary id is load_id plus CommonUtils.hash of the tag; onLoadFinished and
        // onLoaderReset compare each loader's id against this sum.
        loaderId = loadId + CommonUtils.hash(listTag);
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        setupAdapter();
    }

    @Override
    protected void setupAdapter()
    {
        super.setupAdapter();
        // The maps exist only when useCursorMap returns true, and onLoadFinished and onLoaderReset
        // use them for every loader id other than loaderId, so subclasses that run further loaders
        // must override it.
        if(useCursorMap())
        {
            cursorsById = new android.support.v4.util.ArrayMap<>();
            adaptersById = new android.support.v4.util.ArrayMap<>();
        }
        // adapter2 was set by createAdapter; it gets the RecyclerView before the loader starts
        // delivering cursors.
        adapter2.setRecyclerView(recyclerView);
        startLoader();
    }

    @Override
    protected RecyclerView.Adapter createAdapter()
    {
        // Keeping the subclass adapter in adapter2 lets cursor swaps go through the
        // BaseListAdapter type.
        adapter2 = createAdapter2();
        return adapter2;
    }

    protected boolean useCursorMap()
    {
        return false;
    }

    @Override
    public void onItemClick(View view, int position)
    {
        // Clicks hand the moved cursor to onCursorItemClick, while long clicks go to
        // onCursorItemLongClick.
        if(moveCursorToItem(cursor, position, recyclerView.getHeaderSize()))
            onCursorItemClick(cursor);
    }

    @Override
    public void onItemLongClick(View view, int position)
    {
        if(moveCursorToItem(cursor, position, recyclerView.getHeaderSize()))
            onCursorItemLongClick(cursor);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Swapping in null detaches the last cursor from the adapter.
        if(adapter2 != null)
            adapter2.changeCursor(null);
    }

    protected void onCursorItemLongClick(Cursor cursor1)
    {
    }

    @Override
    protected boolean hasCachedData()
    {
        // True only for a non-null cursor with at least one row.
        return cursor != null && cursor.getCount() > 0;
    }

    protected void bindCursorData(Cursor pCursor)
    {
        if(pCursor != null)
        {
            adapter2.changeCursor(pCursor);
            // An empty cursor shows the loading state while a request is running or none has been
            // made yet; otherwise the empty view replaces the list and onNoCacheData runs.
            if(pCursor.getCount() == 0)
            {
                if(AppPaths.debugMode)
                    Log.d("Lib.Fragment", (new StringBuilder()).append("loadFinish count is 0, mLoading:").append(requesting).append(",mInitialize:").append(hasRequested).toString());
                if(requesting || !hasRequested)
                {
                    showEmptyState(EmptyView.State.LOADING, false);
                } else
                {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                    onNoCacheData();
                }
            } else
            {
                recyclerView.setVisibility(View.VISIBLE);
                (emptyView).setVisibility(View.INVISIBLE);
                updateFooter();
            }

            try {
                // Exceptions from the notify are printed and ignored, so hideRefreshing still
                // runs.
                recyclerView.getAdapter().notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

            hideRefreshing();
        }
    }

    protected boolean moveCursorToItem(Cursor cursor1, int position, int headerSize)
    {
        // Subtracts the header count and clamps at 0: headerSize 1 and position 3 give row 2, and
        // position 0 also gives row 0. Returns false for a null cursor or a row out of range.
        int ps = Math.max(0, position - headerSize);
        return cursor1 != null && cursor1.moveToPosition(ps);
    }

    protected void startLoader()
    {
        // initLoader reuses an existing loader with this id, so a repeated call does not rebuild
        // the query.
        getLoaderManager().initLoader(loaderId, null, this);
    }

    protected abstract Loader<Cursor> createLoader(int i, Bundle bundle);

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle)
    {
        // The cast needs createLoader to return a CursorLoader or null; the 300 ms throttle limits
        // how often content changes reload the cursor.
        android.support.v4.content.CursorLoader loader = (android.support.v4.content.CursorLoader)createLoader(i, bundle);
        if(loader != null)
            loader.setUpdateThrottle(300L);
        return loader;
    }

    protected abstract void onCursorItemClick(Cursor cursor1);

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor1)
    {
        if(loader.getId() == loaderId)
        {
            // A null primary cursor is ignored and the old one stays bound.
            if(cursor1 != null)
            {
                cursor = cursor1;
                bindCursorData(cursor1);
            }
        } else
        {
            // cursors of other loaders are kept by loader id
            cursorsById.put(loader.getId(), cursor1);
            // Secondary cursors, null included, are stored and forwarded unchanged.
            onSecondaryCursorLoaded(loader.getId(), cursor1);
        }
    }

    protected void onSecondaryCursorLoaded(int i, Cursor cursor1)
    {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        if(loader.getId() != loaderId)
        {
            // A secondary reset clears the matching registered adapter and stops; an id with no
            // registered adapter falls through to clearing adapter2.
            BaseListAdapter baselistadapter = adaptersById.get(loader.getId());
            if(baselistadapter != null)
            {
                baselistadapter.changeCursor(null);
                return;
            }
        }
        if(adapter2 != null)
            adapter2.changeCursor(null);
    }

    protected abstract BaseListAdapter createAdapter2();

    protected int loadId;
    /**
     * Latest non-null primary cursor; click handlers move it to the clicked row before passing it
     * on.
     */
    public android.database.Cursor cursor;
    protected Map<Integer, android.database.Cursor> cursorsById;
    protected Map<Integer, BaseListAdapter> adaptersById;
    public BaseListAdapter adapter2;
    public String listTag;
}
