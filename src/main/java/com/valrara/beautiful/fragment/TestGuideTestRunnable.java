/*
 * Shows TestFragment's test guide once. While show_guide_test is true (the default when unset), it
 * builds two guide pages, clears the flag and shows both, with no highlight and no listener.
 */
package com.valrara.beautiful.fragment;

import com.support.libs.utils.StatusBarUtils;
import com.valrara.beautiful.R;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.widget.guideview.GuideBuilder;
import com.valrara.beautiful.widget.guideview.GuidePage;

import java.util.ArrayList;
import java.util.List;

class TestGuideTestRunnable implements Runnable {
    final TestFragment fragment;

    TestGuideTestRunnable(TestFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void run() {
        boolean isShow = SharedPrefs.getBooleanValue(this.fragment.hostActivity, "show_guide_test", true);
        if (isShow) {
            // The dp values are converted to pixels with the fragment's resources, so the
            // positions follow the screen density.
            GuidePage pageOne = new GuidePage(this.fragment.hostActivity, R.drawable.guide_test_pic, null,
                    CommonUtils.dpToPx(15.0f, this.fragment.getResources()), CommonUtils.dpToPx(8.0f, this.fragment.getResources()));
            GuidePage pageTwo = new GuidePage(this.fragment.hostActivity, R.drawable.guide_test_text, null,
                    CommonUtils.dpToPx(20.0f, this.fragment.getResources()),
                    StatusBarUtils.getStatusBarHeight(this.fragment.hostActivity) + CommonUtils.dpToPx(35.0f, this.fragment.getResources()));
            List<GuidePage> pages = new ArrayList<>();
            pages.add(pageOne);
            pages.add(pageTwo);
            // As with the main guide, the flag is cleared before showing, so the guide is not
            // offered again.
            SharedPrefs.putBooleanValue(this.fragment.hostActivity, "show_guide_test", false);
            new GuideBuilder(this.fragment.hostActivity, 0, pages).show();
        }
    }
}
