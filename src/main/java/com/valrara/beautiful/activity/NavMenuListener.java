/*
 * Navigation drawer handler for MainActivity. It marks the tapped item checked, closes the drawers
 * and returns true so the item is shown as selected; no item starts any other navigation.
 */
package com.valrara.beautiful.activity;

import android.support.design.widget.NavigationView;
import android.view.MenuItem;

class NavMenuListener implements NavigationView.OnNavigationItemSelectedListener
{

    final MainActivity activity;

    NavMenuListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem)
    {
        menuItem.setChecked(true);
        activity.drawerLayout.closeDrawers();
        return true;
    }
}
