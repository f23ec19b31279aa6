/*
 * Supplies four tabbed pages for HomeMoreListActivity, each holding a list fragment picked by the
 * activity's topicType, and writes the shown page index back into the activity's initialPage.
 * Pages that the pager destroys are also removed from the support fragment manager, and their
 * private parent reference is cleared by reflection.
 */
package com.valrara.beautiful.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valrara.beautiful.fragment.CaseListFragment;
import com.valrara.beautiful.fragment.ForumListFragment;
import com.valrara.beautiful.fragment.QuestionsListFragment;

import java.lang.reflect.Field;

class HomeMorePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    final HomeMoreListActivity activity;

    HomeMorePagerAdapter(HomeMoreListActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int arg0) {
        // Every position gets the same kind of fragment; only topicType decides it: "3" gives a
        // questions list with 9, "1" a forum list with 10, and anything else, null included, a
        // case list with 11.
        if (TextUtils.equals(activity.topicType, "3")) {
            return QuestionsListFragment.newInstance(9);
        } else if (TextUtils.equals(activity.topicType, "1")) {
            return ForumListFragment.newInstance(10);
        } else {
            return CaseListFragment.newInstance(11);
        }
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "祛斑" : position == 1 ? "美白" : position == 2 ? "抗衰老" : "祛痘";
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // initialPage is rewritten when the primary page changes or the activity has no mFragment;
        // a repeat call for the same page with mFragment set changes nothing.
        if (object != null && (activity.initialPage != position || activity.mFragment == null)) {
            activity.initialPage = position;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The superclass only detaches the fragment; this extra commit removes it from the
        // manager, so the pager builds a new one through getItem when the page returns. The commit
        // runs asynchronously.
        activity.getSupportFragmentManager().beginTransaction().remove((Fragment) object).commit();
        // Clear the private parent reference of the removed fragment
        try {
            // The field is private to the support Fragment class; if it is missing or access
            // fails, the exception is swallowed and the fragment keeps the reference.
            Field mParentFragment = Fragment.class.getDeclaredField("mParentFragment");
            mParentFragment.setAccessible(true);
            mParentFragment.set(object, null);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

    }
}
