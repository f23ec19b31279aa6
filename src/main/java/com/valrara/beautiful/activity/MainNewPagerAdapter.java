/*
 * Fragment pager adapter for MainNewActivity's four pages. It builds each page fragment on demand
 * and reports the shown page back to the activity as the primary item. When the pager destroys a
 * fragment, it also removes it from the activity's fragment manager. previousIndex is shared with
 * the activity and is also written by the page listener.
 */
package com.valrara.beautiful.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.valrara.beautiful.fragment.CaseListNewFragment;
import com.valrara.beautiful.fragment.PersonFragment;
import com.valrara.beautiful.fragment.TalkTalkFragment;
import com.valrara.beautiful.fragment.VideoListNewFragment;

import java.lang.reflect.Field;

class MainNewPagerAdapter extends android.support.v4.app.FragmentPagerAdapter
{
    final MainNewActivity activity;

    MainNewPagerAdapter(MainNewActivity activity, FragmentManager fm)
    {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment = null;
        // Positions outside 0 to 3 return null, and getCount keeps the pager from asking for them.
        switch (position)
        {
            case 0:
                fragment = CaseListNewFragment.newInstance(11, true);
                break;
            case 1:
                fragment = TalkTalkFragment.newInstance();
                break;
            case 2:
                fragment = VideoListNewFragment.newInstance(2, true);
                break;
            case 3:
                fragment = PersonFragment.newInstance();
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Only position 0 has its own title; pages 1 to 3 all share the second title.
        return position == 0 ? "专业美女" : "我的";
    }

    @Override
    public int getCount()
    {
        return 4;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        super.setPrimaryItem(container, position, object);
        // The activity is updated only for a new position or while mFragment is null, so repeated
        // calls for the same page are skipped.
        if (object != null && (activity.previousIndex != position || activity.mFragment == null))
        {
            activity.previousIndex = position;
            activity.currentFragment = (Fragment) object;
            if (activity.currentFragment == null)
            {
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);
        Fragment fragment = (Fragment) object;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The base class only tears down the pager's own handling, so an explicit remove
        // transaction follows to take the fragment out of the fragment manager.
        fragmentManager.beginTransaction().remove(fragment).commit();

        // Clear the parent reference so the destroyed fragment is not kept alive
        try
        {
            // Reaches a private support-library field by name; if it is missing or not accessible,
            // the exception is swallowed and teardown carries on.
            Field f = Fragment.class.getDeclaredField("mParentFragment");
            f.setAccessible(true);
            f.set(fragment, null);
        }
        catch (NoSuchFieldException e)
        {
        }
        catch (IllegalAccessException e)
        {
        }
    }
}
