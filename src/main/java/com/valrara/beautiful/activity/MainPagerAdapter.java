/*
 * Builds the four home tabs of MainActivity and stores each created fragment in its own activity
 * field. On KitKat or above, each fragment is created in home mode and given a callback that
 * collapses the activity's header; below that, a plain instance is used. setPrimaryItem tracks the
 * shown tab in currentFragment and previousIndex, and asks the activity to sync its pull state
 * with the header when the tab changes. Destroyed pages are removed from the fragment manager, and
 * their parent reference is cleared by reflection.
 */
package com.valrara.beautiful.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.support.libs.fragment.BaseCursorListFragment;
import com.valrara.beautiful.fragment.CaseListFragment;
import com.valrara.beautiful.fragment.ForumListFragment;
import com.valrara.beautiful.fragment.QuestionsListFragment;
import com.valrara.beautiful.fragment.VideoListFragment;

import java.lang.reflect.Field;

class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    final MainActivity activity;

    MainPagerAdapter(MainActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        BaseCursorListFragment fragment = null;
        switch (position) {
            case 0:
                // Codes and callbacks pair up per tab: forum 10 with ForumRefreshCallback, video 2
                // with VideoRefreshCallback, questions 9 with QuestionsRefreshCallback and case 11
                // with CaseRefreshCallback; each callback ends in collapseHeader.
                if(MainActivity.isKitKatOrAbove){
                    activity.forumFragment = ForumListFragment.newHomeInstance(10, true);
                    ((ForumListFragment)activity.forumFragment).setOnReloadListener(new ForumRefreshCallback(this));
                } else
                    activity.forumFragment = ForumListFragment.newInstance(10);
                // The activity field is reassigned each time the pager recreates this page, so
                // after a recreation it points to the new fragment.
                fragment = activity.forumFragment;
                break;
            case 1:
                if(MainActivity.isKitKatOrAbove){
                    activity.videoFragment = VideoListFragment.newHomeInstance(2, true);
                    ((VideoListFragment)activity.videoFragment).setHomeListener(new VideoRefreshCallback(this));
                } else
                    activity.videoFragment = VideoListFragment.newInstance(2);
                fragment = activity.videoFragment;
                break;
            case 2:
                if(MainActivity.isKitKatOrAbove) {
                    activity.questionsFragment = QuestionsListFragment.newHomeInstance(9, true);
                    ((QuestionsListFragment)activity.questionsFragment).setHomeListener(new QuestionsRefreshCallback(this));
                } else
                    activity.questionsFragment = QuestionsListFragment.newInstance(9);
                fragment = activity.questionsFragment;
                break;
            case 3:
                if(MainActivity.isKitKatOrAbove){
                    activity.caseFragment = CaseListFragment.newHomeInstance(11, true);
                    ((CaseListFragment)activity.caseFragment).setVisibleListener(new CaseRefreshCallback(this));
                } else
                    activity.caseFragment = CaseListFragment.newInstance(11);
                fragment = activity.caseFragment;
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
        // Runs on a tab change or when the activity has no mFragment; a repeat call for the same
        // tab with mFragment set does nothing.
        if (object != null && (activity.previousIndex != position || activity.mFragment == null)) {
            activity.currentFragment = (Fragment) object;
            // The comparison must happen before previousIndex is overwritten on the next line;
            // swapping the two lines would always skip the sync. For example, moving from tab 0 to
            // tab 2 syncs, but a repeat call for tab 2 while mFragment is null only updates
            // currentFragment. The sync also never runs below KitKat or on isOppoR7 devices.
            if (MainActivity.isKitKatOrAbove && !MainActivity.isOppoR7 && activity.previousIndex != position) activity.syncPullWithHeader();
            activity.previousIndex = position;
            if (activity.currentFragment == null) return;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The superclass only detaches; this commit also removes the fragment from the manager,
        // and getItem then rebuilds it and its activity field later.
        activity.getSupportFragmentManager().beginTransaction().remove((Fragment) object).commit();
        // Clear the private parent reference of the removed fragment
        try {
            // Reflection on the private support Fragment field; if the field is missing or
            // inaccessible, the exception is swallowed.
            Field mParentFragment = Fragment.class.getDeclaredField("mParentFragment");
            mParentFragment.setAccessible(true);
            mParentFragment.set(object, null);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

    }

}
