/*
 * Passes the image switcher's request on to the refresh layout's parent, which then stops or
 * resumes intercepting touches. Nothing happens before refreshLayout exists.
 */
package com.valrara.beautiful.fragment;

import com.support.libs.widgets.MyImageSwitcher;

class CaseListNewTouchListener implements MyImageSwitcher.OnDisallowInterceptListener {
    final CaseListNewFragment fragment;

    CaseListNewTouchListener(CaseListNewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDisallowIntercept(boolean canDisallow) {
        if (null != fragment.refreshLayout)
            fragment.refreshLayout.getParent().requestDisallowInterceptTouchEvent(canDisallow);
    }
}
