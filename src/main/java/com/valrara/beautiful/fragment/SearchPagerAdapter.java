/*
 * Four-page adapter for SearchFragment's result pager, with forum, video, question and case lists,
 * each built as a search instance for the text in the search box. When a different page becomes
 * primary, it is told to search the current keyword, so switching tabs reruns the search for the
 * tab shown. Destroyed pages are removed through the host's child fragment manager and have their
 * parent link cleared by reflection.
 */
package com.valrara.beautiful.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.support.libs.fragment.BaseCursorListFragment;

import java.lang.reflect.Field;

class SearchPagerAdapter extends FragmentPagerAdapter {
    final SearchFragment fragment;

    SearchPagerAdapter(SearchFragment fragment, FragmentManager fm) {
        super(fm);
        this.fragment = fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Reading the box here refreshes searchKeyword, which setPrimaryItem reuses. Each page is
        // created with whatever text the box held at that moment.
        fragment.searchKeyword = fragment.searchEditText.getText().toString();
        BaseCursorListFragment f = null;
        switch (position) {
            case 0:
                f = ForumListFragment.newSearchInstance(17, fragment.searchKeyword);
                break;
            case 1:
                f = VideoListFragment.newSearchInstance(22, fragment.searchKeyword);
                break;
            case 2:
                f = QuestionsListFragment.newSearchInstance(14, fragment.searchKeyword);
                break;
            case 3:
                f = CaseListFragment.newSearchInstance(20, fragment.searchKeyword);
                break;
        }

        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position from 3 up gets the last title.
        return position == 0 ? "资讯" : position == 1 ? "视频" : position == 2 ? "问答" : "测评";
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Only a change of position triggers a search. Repeated calls for the same position do
        // nothing.
        if (object != null && fragment.previousIndex != position) {
            fragment.previousIndex = position;
            fragment.currentFragment = (Fragment) object;
            if (fragment.currentFragment != null) {
                // Any page that is not a forum, video or question list is cast to
                // CaseListFragment, matching getItem's four cases. The question list is searched
                // through searchKeyword rather than search.
                if (fragment.currentFragment instanceof ForumListFragment) {
                    ((ForumListFragment)fragment.currentFragment).search(fragment.searchKeyword);
                } else if(fragment.currentFragment instanceof VideoListFragment){
                    ((VideoListFragment)fragment.currentFragment).search(fragment.searchKeyword);
                } else if(fragment.currentFragment instanceof QuestionsListFragment){
                    ((QuestionsListFragment)fragment.currentFragment).searchKeyword(fragment.searchKeyword);
                } else {
                    ((CaseListFragment)fragment.currentFragment).search(fragment.searchKeyword);
                }
            }
            if( fragment.currentFragment == null)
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
