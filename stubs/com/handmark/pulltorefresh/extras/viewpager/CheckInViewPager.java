// Stand-in for the check-in pager of the PullToRefresh extras
// (com.handmark.pulltorefresh.extras.viewpager.CheckInViewPager): a ViewPager whose swiping can
// be switched off (PullToRefreshViewPager.setPagingEnabled).
package com.handmark.pulltorefresh.extras.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CheckInViewPager extends ViewPager {
	boolean pagingEnabled = true;

	public CheckInViewPager(Context context) {
		super(context);
	}

	public CheckInViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onTouchEvent(ev);
	}
}
