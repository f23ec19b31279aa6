/*
 * Supplies TalkTalkFragment's two pages, a SheSayListFragment and a QuestionListBaseFragment. When
 * a page becomes primary, the adapter records its position and fragment in the parent's
 * pendingIndex and currentFragment. When a page is destroyed, it removes that fragment through the
 * parent's child fragment manager and clears the fragment's private parent link by reflection.
 */
package com.valrara.beautiful.fragment;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import java.lang.reflect.Field;

class TalkTalkPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    final TalkTalkFragment fragment;

    TalkTalkPagerAdapter(TalkTalkFragment fragment, android.support.v4.app.FragmentManager fm) {
        super(fm);
        this.fragment = fragment;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                // Page 0 is built with arguments 9 and true. Positions other than 0 and 1 return
                // null, but getCount keeps requests to those two.
                fragment = SheSayListFragment.newInstanceWithTag(9, true);
                break;
            case 1:
                fragment = new QuestionListBaseFragment();
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // A primary page is recorded when its position differs from pendingIndex or when
        // childFragment is null. Otherwise repeated calls for the same page change nothing.
        if (object != null && (this.fragment.pendingIndex != position || this.fragment.childFragment == null)) {
            this.fragment.pendingIndex = position;
            this.fragment.currentFragment = (Fragment) object;
            if (this.fragment.currentFragment == null) {
                return;
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        this.fragment.getChildFragmentManager().beginTransaction().remove((Fragment) object).commit();
        // Clear the private parent reference of the removed fragment
        try {
            Field field = Fragment.class.getDeclaredField("mParentFragment");
            field.setAccessible(true);
            // If the field cannot be found or set, the exceptions are ignored and only the removal
            // transaction above takes effect.
            field.set(object, null);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e2) {
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "吐槽" : "问答";
    }
}
