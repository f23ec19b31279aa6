/*
 * Close-button handler that finishes the host activity, first setting result code 4 when
 * likeLoading is set, which QuestionLikeToggleListener does after a successful unlike.
 */
package com.valrara.beautiful.fragment;

import android.view.View;

class QuestionDetailCloseListener implements View.OnClickListener {
    final QuestionDetailFragment fragment;

    QuestionDetailCloseListener(QuestionDetailFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if(fragment.likeLoading)
            fragment.hostActivity.setResult(4);

        fragment.hostActivity.finish();
    }
}
