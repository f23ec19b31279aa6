/*
 * Forwards the image switcher's refresh-enable signal to the fragment, so pull-to-refresh turns on
 * or off as the switcher reports.
 */
package com.valrara.beautiful.fragment;

import com.support.libs.widgets.MyImageSwitcher;

class CaseListNewSwitcherListener implements MyImageSwitcher.OnRefreshEnableListener {

    final CaseListNewFragment fragment;

    CaseListNewSwitcherListener(CaseListNewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefreshEnable(boolean isNewEvent) {
        fragment.setRefreshEnabled(isNewEvent);
    }
}
