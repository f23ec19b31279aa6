/*
 * ViewPager whose user swiping can be turned off with setCanScroll. When it is off, both touch
 * handling and interception return false, so the pager neither consumes nor takes over touches and
 * its children still receive them; setCurrentItem only delegates, so paging from code keeps
 * working.
 */
package com.valrara.beautiful.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * viewpage重写类，主要实现scroll，touch，这些移动
 * 
 */
public class IndexViewPager extends ViewPager{

	/**
	 * Defaults to true, so the pager behaves like a plain ViewPager until disabled.
	 */
	private boolean canScroll = true;
	
	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexViewPager(Context context) {
		super(context);
	}
	
	public void setCanScroll(boolean canScroll){
		this.canScroll = canScroll;
	}


	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(canScroll)
			return super.onTouchEvent(ev);
		return false;		
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false means the pager never takes a gesture away from a child view.
		if(canScroll)
			return super.onInterceptTouchEvent(ev);
		else
			return false;
	}
}
