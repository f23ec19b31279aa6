/*
 * Opens LabelAndLikeActivity when a topic label is clicked, using the TopicListAdapter's context
 * and passing the label as the title extra and "5" as the type extra.
 */
package com.valrara.beautiful.adapter;

import android.content.Intent;

import com.valrara.beautiful.activity.LabelAndLikeActivity;

class TopicLabelListener implements LabelAdapter.OnLabelClickListener {
    final  TopicListAdapter adapter;

    TopicLabelListener(TopicListAdapter topiclistadapter)
    {
        super();
        adapter = topiclistadapter;
    }

    @Override
    public void onLabelClick(String label) {
        adapter.context.startActivity(new Intent(adapter.context,LabelAndLikeActivity.class)
                .putExtra("title",label).putExtra("type","5"));
    }
}
