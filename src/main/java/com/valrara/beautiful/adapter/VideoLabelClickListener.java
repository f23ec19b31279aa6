/*
 * Opens LabelAndLikeActivity for a tapped label, passing the label as "title" and the string "5"
 * as "type", started from the owning VideoListAdapter's context.
 */
package com.valrara.beautiful.adapter;

import android.content.Intent;

import com.valrara.beautiful.activity.LabelAndLikeActivity;

class VideoLabelClickListener implements LabelAdapter.OnLabelClickListener {
    final VideoListAdapter owner;

    VideoLabelClickListener(VideoListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onLabelClick(String title) {
        owner.context.startActivity(new Intent(owner.context, LabelAndLikeActivity.class).putExtra("title", title).putExtra("type", "5"));
    }
}
