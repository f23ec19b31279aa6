/*
 * Click handler for one LabelAdapter label: on click it hands the stored label to the adapter's
 * listener, if one is set.
 */
package com.valrara.beautiful.adapter;

import android.view.View;

class LabelItemClickListener implements View.OnClickListener {

  final LabelAdapter adapter;
  final String label;

    LabelItemClickListener(LabelAdapter labelAdapter,String label) {
        this.adapter = labelAdapter;
        this.label = label;
    }

    @Override
    public void onClick(View view) {
        if (adapter.listener != null)
            adapter.listener.onLabelClick(label);
    }
}
