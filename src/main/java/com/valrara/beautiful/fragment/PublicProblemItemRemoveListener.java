/*
 * Toggles the selection of the tapped label in the fragment's label adapter, then redraws the
 * label list through the list's own adapter so the change shows.
 */
package com.valrara.beautiful.fragment;

import android.view.View;

import com.valrara.beautiful.adapter.SearchHotAdapter2.OnItemClickListener;

class PublicProblemItemRemoveListener implements OnItemClickListener {

    final PublicProblemFragment fragment;

    PublicProblemItemRemoveListener(PublicProblemFragment publicProblemFragment) {
        this.fragment = publicProblemFragment;
    }

    @Override
    public void onItemClick(View v, int pos) {
        fragment.labelAdapter.toggleSelection(pos);
        fragment.labelList.getAdapter().notifyDataSetChanged();
    }
}
