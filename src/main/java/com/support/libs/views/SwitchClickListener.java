/*
 * Toggles the switch on each click by passing the inverse of its check field to setChecked.
 */
package com.support.libs.views;

import android.view.View;

class SwitchClickListener implements View.OnClickListener {

    final Switch switchView;

    SwitchClickListener(Switch switchView) {
        this.switchView = switchView;
    }

    @Override
    public void onClick(View view) {
        switchView.setChecked(!switchView.check);
    }
}
