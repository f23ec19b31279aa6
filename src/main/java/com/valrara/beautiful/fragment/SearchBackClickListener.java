/*
 * Back-button handler for SearchFragment that finishes the host activity, closing the whole search
 * screen.
 */
package com.valrara.beautiful.fragment;

import android.view.View;

class SearchBackClickListener implements View.OnClickListener {
    final SearchFragment fragment;

    SearchBackClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.hostActivity.finish();
    }
}
