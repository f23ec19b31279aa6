/*
 * Click handler that closes the host activity of the ApplyProcessFragment it was built with,
 * whatever view was clicked.
 */
package com.valrara.beautiful.fragment;

import android.view.View;

class ApplyProcessBackListener implements View.OnClickListener {
    final ApplyProcessFragment fragment;

    ApplyProcessBackListener(ApplyProcessFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.hostActivity.finish();
    }
}
