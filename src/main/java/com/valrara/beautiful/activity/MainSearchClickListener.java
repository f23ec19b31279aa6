/*
 * Click handler that opens SearchActivity from MainActivity; the main activity is not finished, so
 * back returns to it.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.view.View;

class MainSearchClickListener implements View.OnClickListener {
    final MainActivity activity;
    MainSearchClickListener(MainActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
            Intent intentSearch = new Intent(activity, SearchActivity.class);
        activity.startActivity(intentSearch);
    }
}
