/*
 * Filter that hands the query and the cursor swap to a FilterCallback. performFiltering asks the
 * callback for a cursor for the constraint and passes it on with its row count, and publishResults
 * gives it back through changeCursor. Android's Filter runs the first step on a worker thread and
 * the second on the UI thread.
 */
package com.support.libs.adapter;

import android.database.Cursor;
import android.widget.Filter;

/**
 * 游标过滤器
 *
 */
class CursorFilter extends Filter {
    interface FilterCallback {
        Cursor runQuery(CharSequence constraint);

        CharSequence convertToString(Cursor cursor);

        Cursor getCursor();

        void changeCursor(Cursor cursor);
    }

    FilterCallback callback;

    CursorFilter(FilterCallback callback) {
        this.callback = callback;
    }

    @Override
    public CharSequence convertResultToString(Object resultObject) {
        return callback.convertToString((Cursor) resultObject);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = callback.runQuery(constraint);

        final FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = callback.getCursor();

        // A null result keeps the current cursor, and the same cursor is never handed back again.
        if (results.values != null && results.values != oldCursor) {
            callback.changeCursor((Cursor) results.values);
        }
    }
}
