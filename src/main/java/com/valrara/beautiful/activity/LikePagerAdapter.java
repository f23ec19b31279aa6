/*
 * Pager adapter for the liked-content screen, with exactly two pages that are built fresh by their
 * fragment factories. When the primary page changes, it writes the index and fragment into the
 * activity's pendingIndex and currentFragment. When a page is destroyed, it also removes the
 * fragment through the activity's fragment manager and clears the fragment's parent reference by
 * reflection.
 */
package com.valrara.beautiful.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.valrara.beautiful.fragment.LikeArticleFragment;
import com.valrara.beautiful.fragment.LikeVideoFragment;

import java.lang.reflect.Field;

/**
 * “我点赞的内容”两页：0 是赞过的文章，1 是赞过的视频
 */
class LikePagerAdapter extends android.support.v4.app.FragmentPagerAdapter
{

    final PersonalLikeActivity activity;

    LikePagerAdapter(PersonalLikeActivity activity, FragmentManager fm)
    {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment = null;
        switch (position)
        {
            case 0:
                fragment = LikeArticleFragment.newInstance();
                break;
            case 1:
                fragment = LikeVideoFragment.newInstance();
                break;
            // Positions other than 0 and 1 return null; getCount keeps the pager from asking for
            // them.
            default:
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Every position other than 0 gets the video title.
        return position == 0 ? "文章" : "视频";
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
        // 当前页变化时记下当前Fragment，onActivityResult转发给它
        if (object != null && (activity.pendingIndex != position || activity.mFragment == null))
        {
            activity.pendingIndex = position;
            activity.currentFragment = (Fragment) object;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);
        Fragment fragment = (Fragment) object;
        // After the base class detaches the fragment, a separate transaction removes it
        // completely.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        // 清掉被移除Fragment的父引用
        try
        {
            // Reflection on the support Fragment's private mParentFragment field. If the field is
            // missing or cannot be accessed, the exception is swallowed and the reference stays as
            // it was.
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
