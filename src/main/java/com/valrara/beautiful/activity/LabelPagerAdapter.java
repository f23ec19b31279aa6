/*
 * Builds the four tabs of LabelAndLikeActivity. When the activity's type is "6", the first three
 * tabs show plain lists (a liked-video list on tab 1) and the fourth searches by title with code
 * 18. Any other type makes every tab a search on the activity's title. The shown page is recorded
 * in previousIndex and currentFragment. Destroyed pages are removed from the fragment manager, and
 * their parent reference is cleared by reflection.
 */
package com.valrara.beautiful.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.support.libs.fragment.BaseCursorListFragment;
import com.valrara.beautiful.fragment.CaseListFragment;
import com.valrara.beautiful.fragment.ForumListFragment;
import com.valrara.beautiful.fragment.LikeVideoFragment;
import com.valrara.beautiful.fragment.QuestionsListFragment;
import com.valrara.beautiful.fragment.VideoListFragment;

import java.lang.reflect.Field;

class LabelPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    final LabelAndLikeActivity activity;

    LabelPagerAdapter(LabelAndLikeActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // getCount limits positions to 0–3, so the switch covers every position the pager asks
        // for; the null default is never returned for those.
        BaseCursorListFragment fragment = null;
        switch (position) {
            case 0:
                // Each tab pairs two integer codes, one per mode; tab 0 uses 15 for type "6" and
                // 16 with the title otherwise.
                fragment = TextUtils.equals("6", activity.type) ? ForumListFragment.newInstance(15) : ForumListFragment.newSearchInstance(16, activity.title);
                break;
            case 1:
                fragment = TextUtils.equals("6", activity.type) ? LikeVideoFragment.newInstance() : VideoListFragment.newSearchInstance(21, activity.title);
                break;
            case 2:
                fragment = TextUtils.equals("6", activity.type) ? QuestionsListFragment.newInstance(12) : QuestionsListFragment.newSearchInstance(13, activity.title);
                break;
            case 3:
                // Both branches here search on the title; only the code differs, 18 for type "6"
                // and 19 otherwise.
                fragment = TextUtils.equals("6", activity.type) ? CaseListFragment.newSearchInstance(18, activity.title) : CaseListFragment.newSearchInstance(19, activity.title);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "资讯" : position == 1 ? "视频" : position == 2 ? "问答" : "测评";
    }
    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Fields update only when the primary page changes or the activity has no mFragment, so
        // repeat calls for the same page leave currentFragment as it was.
        if (object != null && (activity.previousIndex != position || activity.mFragment == null)) {
            activity.previousIndex = position;
            activity.currentFragment = (Fragment) object;
            if (activity.currentFragment == null) return;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The superclass only detaches the fragment; this commit also removes it from the manager,
        // so getItem builds a fresh one when the page comes back.
        activity.getSupportFragmentManager().beginTransaction().remove((Fragment) object).commit();
        // Clear the private parent reference of the removed fragment
        try {
            // The private support Fragment field is cleared reflectively; if it is missing or
            // inaccessible, the exception is swallowed.
            Field mParentFragment = Fragment.class.getDeclaredField("mParentFragment");
            mParentFragment.setAccessible(true);
            mParentFragment.set(object, null);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

    }
}
