/*
 * Two-page adapter for QuestionListBaseFragment's pager: page 0 is a TalkTalkListFragment and page
 * 1 an EveryoneQuestionListFragment, each with a fixed title. It records the shown page in the
 * host's currentVote and rightFragment. When a page is destroyed, it also removes the page through
 * the host's child fragment manager and clears the page's parent link by reflection.
 */
package com.valrara.beautiful.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.support.libs.fragment.BaseCursorListFragment;

import java.lang.reflect.Field;

class QuestionListPagerAdapter extends FragmentPagerAdapter {
    final QuestionListBaseFragment fragment;

    QuestionListPagerAdapter(QuestionListBaseFragment fragment, FragmentManager fm) {
        super(fm);
        this.fragment = fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // This local variable hides the field of the same name. Any position other than 0 or 1
        // returns null, and getCount's 2 keeps the pager within those positions.
        BaseCursorListFragment fragment = null;
        switch (position) {
            case 0:
                fragment = TalkTalkListFragment.newInstance();
                break;
            case 1:
                fragment = EveryoneQuestionListFragment.newInstance();
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "小美精选问答" : "大家的问题";
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // A null object skips the update. Otherwise the host's fields change when the page differs
        // from currentVote, or while leftFragment is still null.
        if (object != null && (fragment.currentVote != position || fragment.leftFragment == null)) {
            fragment.currentVote = position;

            fragment.rightFragment = (Fragment) object;
            if( fragment.rightFragment == null)
                return;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        // commit schedules the removal on the child manager rather than running it at once.
        fragment.getChildFragmentManager().beginTransaction().remove((Fragment) object).commit();

        // detach the destroyed page from this fragment by clearing its parent reference
        try {
            // mParentFragment is a private support-library field. If it is not found or not
            // writable, the exception is swallowed and the page keeps its parent.
            Field mParentFragmentField = Fragment.class.getDeclaredField("mParentFragment");
            mParentFragmentField.setAccessible(true);
            mParentFragmentField.set(object, null);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
