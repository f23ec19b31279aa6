/*
 * Drives one cursor loader whose id comes from the "loaderId" argument. Subclasses build the
 * loader in createLoader and get each non-null result through onCursorLoaded, which is also kept
 * in the cursor field; a loader reset is handed to clearCursor.
 */
package com.support.libs.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

public abstract class BaseCursorFragment extends BaseFragment
    implements LoaderManager.LoaderCallbacks<Cursor>
{

    public BaseCursorFragment()
    {
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Arguments must be set before onCreate; a missing key yields 0.
        loaderId = getArguments().getInt("loaderId");
    }

    protected abstract void clearCursor();

    protected abstract Loader<Cursor> createLoader(int i, Bundle bundle);

    protected void initLoader()
    {
        getLoaderManager().initLoader(loaderId, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle)
    {
        // The cast needs createLoader to return a CursorLoader or null; updates are throttled to
        // at most one per 300 ms.
        android.support.v4.content.CursorLoader loader = (android.support.v4.content.CursorLoader)createLoader(i, bundle);
        if(loader != null)
            loader.setUpdateThrottle(300L);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // A null result is ignored, so the previous cursor stays in place.
        if(cursor != null)
        {
            this.cursor = cursor;
            onCursorLoaded(cursor);
        }
    }

    protected abstract void onCursorLoaded(Cursor cursor);

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        clearCursor();
    }

    protected Cursor cursor;

    protected int loaderId;
}
