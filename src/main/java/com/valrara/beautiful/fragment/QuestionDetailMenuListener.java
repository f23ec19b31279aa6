/*
 * Toolbar menu handler that returns true for every item, so each click counts as handled.
 */
package com.valrara.beautiful.fragment;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

class QuestionDetailMenuListener implements Toolbar.OnMenuItemClickListener {
    final QuestionDetailFragment fragment;

    QuestionDetailMenuListener(QuestionDetailFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        item.getItemId();
        return true;
    }
}
