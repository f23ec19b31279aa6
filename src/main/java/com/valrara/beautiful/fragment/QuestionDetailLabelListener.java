/*
 * Opens the label screen when a label in the question detail is tapped.
 */
package com.valrara.beautiful.fragment;

import android.content.Intent;

import com.valrara.beautiful.activity.LabelAndLikeActivity;
import com.valrara.beautiful.adapter.LabelRecyclerAdapter.OnLabelItemClickListener;

class QuestionDetailLabelListener implements OnLabelItemClickListener {

    final QuestionDetailFragment fragment;

    QuestionDetailLabelListener(QuestionDetailFragment questionDetailFragment) {
        this.fragment = questionDetailFragment;
    }

    @Override
    public void onLabelClick(String labelId) {
        // The tapped label id travels in the "title" extra, paired with a fixed type of "5".
        fragment.hostActivity.startActivity(new Intent(fragment.hostActivity, LabelAndLikeActivity.class).putExtra("title", labelId).putExtra("type", "5"));
    }
}
