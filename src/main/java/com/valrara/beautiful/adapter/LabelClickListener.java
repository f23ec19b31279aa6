/*
 * Opens LabelAndLikeActivity for a clicked label, passing the label as the "title" extra and "5"
 * as the "type" extra, started from the CaseAdapter's context, which holds an Activity.
 */
package com.valrara.beautiful.adapter;

import android.content.Intent;

import com.valrara.beautiful.activity.LabelAndLikeActivity;

class LabelClickListener implements LabelAdapter.OnLabelClickListener {

    final CaseAdapter adapter;

    LabelClickListener(CaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLabelClick(String label) {
        adapter.context.startActivity(new Intent(adapter.context, LabelAndLikeActivity.class)
                .putExtra("title", label)
                .putExtra("type", "5"));
    }
}
