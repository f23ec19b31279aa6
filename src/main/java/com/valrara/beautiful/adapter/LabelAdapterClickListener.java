/*
 * Opens LabelAndLikeActivity for a tapped topic label, passing the label text as "title" and the
 * fixed type "5", and uses the owning QuestionListAdapter's context.
 */
package com.valrara.beautiful.adapter;

import android.content.Intent;

import com.valrara.beautiful.activity.LabelAndLikeActivity;

class LabelAdapterClickListener implements LabelAdapter.OnLabelClickListener {

    final QuestionListAdapter adapter;

    LabelAdapterClickListener(QuestionListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLabelClick(String text) {
        adapter.context.startActivity(new Intent(adapter.context, LabelAndLikeActivity.class)
                .putExtra("title", text)
                .putExtra("type", "5"));
    }
}
