/*
 * Fragment pager adapter for PersonLikeActivity's two pages, a case list and a liked-video list.
 * It creates each fragment on demand and reports the primary page back through pendingIndex and
 * currentFragment. When the pager destroys a fragment, it also removes it from the activity's
 * fragment manager.
 */
package com.valrara.beautiful.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.valrara.beautiful.fragment.CaseListNewFragment;
import com.valrara.beautiful.fragment.VideoLikeNewFragment;

import java.lang.reflect.Field;

class PersonLikePagerAdapter extends android.support.v4.app.FragmentPagerAdapter
{

    final PersonLikeActivity activity;

    PersonLikePagerAdapter(PersonLikeActivity activity, FragmentManager fm)
    {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Page 0 is built with the activity's title. Positions other than 0 and 1 return null, and
        // getCount of 2 keeps the pager within range.
        Fragment fragment = null;
        switch (position)
        {
            case 0:
                fragment = CaseListNewFragment.newInstance(18, activity.title);
                break;
            case 1:
                fragment = VideoLikeNewFragment.newInstance(5, true);
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return position == 0 ? "美文" : "美咖秀";
    }

    @Override
    public int getCount()
    {
        return 2;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        super.setPrimaryItem(container, position, object);
        // The activity is updated only when the position differs from pendingIndex or mFragment is
        // still null, so repeated calls for the same page are skipped.
        if (object != null && (activity.pendingIndex != position || activity.mFragment == null))
        {
            activity.pendingIndex = position;
            activity.currentFragment = (Fragment) object;
            if (activity.currentFragment == null)
            {
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup arg0, int arg1, Object arg2)
    {
        super.destroyItem(arg0, arg1, arg2);
        Fragment fragment = (Fragment) arg2;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Removing after the base teardown takes the fragment out of the fragment manager.
        fragmentManager.beginTransaction().remove(fragment).commit();

        // Clear the parent reference so the destroyed fragment is not kept alive
        try
        {
            // If this private field is missing or not accessible, the exception is swallowed and
            // teardown carries on.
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
