/*
 * Opens LabelAndLikeActivity for a tapped label. The label text goes in as the title, and type
 * goes in as the string "5", not as an int, so the receiver must read it as a string.
 */
package com.valrara.beautiful.fragment;

import android.content.Intent;

import com.valrara.beautiful.activity.LabelAndLikeActivity;
import com.valrara.beautiful.adapter.LabelRecyclerAdapter;

class VideoDetailLabelClickCallback implements LabelRecyclerAdapter.OnLabelItemClickListener {
    final VideoDetailFragment fragment;

    VideoDetailLabelClickCallback(VideoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLabelClick(String label) {
        fragment.hostActivity.startActivity(new Intent(fragment.hostActivity, LabelAndLikeActivity.class).putExtra("title", label).putExtra("type", "5"));
    }
}
