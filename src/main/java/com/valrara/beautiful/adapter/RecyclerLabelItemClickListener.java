package com.valrara.beautiful.adapter;

import android.view.View;

/**
 * Sends a chip tap to the recycler adapter's label listener, read at tap time; nothing happens if
 * none is set.
 */
class RecyclerLabelItemClickListener implements View.OnClickListener {

  final LabelRecyclerAdapter adapter;
  final String label;

    RecyclerLabelItemClickListener(LabelRecyclerAdapter labelRecyclerAdapter,String label) {
        this.adapter = labelRecyclerAdapter;
        this.label = label;
    }

    @Override
    public void onClick(View view) {
        if (adapter.listener != null)
            adapter.listener.onLabelClick(label);
    }
}
