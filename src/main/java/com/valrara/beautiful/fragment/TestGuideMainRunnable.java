/*
 * Shows TestFragment's main guide once. If the show_guide_main preference is still true (its
 * default when unset), it builds a single guide page placed below startImage, clears the flag and
 * shows the overlay with startImage highlighted. TestGuideMainCallback handles the dismiss.
 */
package com.valrara.beautiful.fragment;

import com.valrara.beautiful.R;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.widget.guideview.GuideBuilder;
import com.valrara.beautiful.widget.guideview.GuidePage;

import java.util.ArrayList;
import java.util.List;

class TestGuideMainRunnable implements Runnable {
    final TestFragment fragment;

    TestGuideMainRunnable(TestFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void run() {
        boolean isShow = SharedPrefs.getBooleanValue(this.fragment.hostActivity, "show_guide_main", true);
        if (isShow) {
            int[] location = new int[2];
            // The position is read at the moment run executes, so startImage must already be laid
            // out; before layout its height is 0.
            this.fragment.startImage.getLocationOnScreen(location);
            // Screen y of the image plus its height; e.g. y 200 and height 120
            // give 320.
            int startBottom = location[1] + this.fragment.startImage.getHeight();
            GuidePage page = new GuidePage(this.fragment.hostActivity, R.drawable.guide_main_pic, null, 0, startBottom);
            List<GuidePage> pages = new ArrayList<GuidePage>();
            pages.add(page);
            // The flag is cleared before the overlay is shown, so the guide is offered only once.
            SharedPrefs.putBooleanValue(this.fragment.hostActivity, "show_guide_main", false);
            new GuideBuilder(this.fragment.hostActivity, 0, pages).addHighlight(this.fragment.startImage, 1).showWithListener(0, new TestGuideMainCallback(this));
        }
    }
}
