/*
 * Toolbar menu handler in which only the action_right item does anything: it opens the fragment's
 * share dialog.
 */
package com.valrara.beautiful.fragment;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valrara.beautiful.R;

class ApplyRuleMenuItemListener implements Toolbar.OnMenuItemClickListener {
    final ApplyRuleFragment fragment;

    ApplyRuleMenuItemListener(ApplyRuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_right:
                fragment.showShareDialog();
                break;
        }
        // Returns true for every item, so each click counts as handled even when no case matched.
        return true;
    }
}
