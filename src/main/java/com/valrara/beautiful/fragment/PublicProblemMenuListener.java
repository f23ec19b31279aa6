/*
 * Routes toolbar menu clicks on the posting screen: the right action item opens the publish
 * dialog.
 */
package com.valrara.beautiful.fragment;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valrara.beautiful.R;

class PublicProblemMenuListener implements Toolbar.OnMenuItemClickListener {

    final PublicProblemFragment fragment;

    PublicProblemMenuListener(PublicProblemFragment publicProblemFragment) {
        this.fragment = publicProblemFragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_right:
                fragment.showPublishDialog();
                break;
        }
        // Returns true for every item, so each click counts as handled even when its id matches no
        // case.
        return true;
    }
}
