/*
 * Handles a row tap by moving the fragment's cursor to the tapped item, offset by the header
 * count. Only if that move succeeds does it report the raw position, headers included, and the
 * cursor to onCursorLoadedWithId.
 */
package com.support.libs.fragment;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener {
    final BaseListFragment fragment;

    ListItemClickListener(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.moveCursorToItem(fragment.cursor, position, fragment.listView.getHeaderViewsCount())) {
            fragment.onCursorLoadedWithId(position, fragment.cursor);
        }
    }
}
