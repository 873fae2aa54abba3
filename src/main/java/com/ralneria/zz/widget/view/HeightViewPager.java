package com.ralneria.zz.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager whose height follows the page registered for the selected position, so a scrolling
 * parent can show the whole page; swiping between pages can be switched off.
 */
public class HeightViewPager extends ViewPager {
	private final SparseArray<View> mPages = new SparseArray<View>();
	private boolean mScrollable = true;

	public HeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObjectForPosition(View view, int position) {
		mPages.put(position, view);
	}

	public void setScrollble(boolean scrollable) {
		mScrollable = scrollable;
	}

	/**
	 * Measures the page registered for position at the pager's width and takes its height.
	 */
	public void resetHeight(int position) {
		View page = mPages.get(position);
		if (page == null) {
			return;
		}
		// Before its first layout the pager has no width yet; the screen width stands in.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		page.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			params.height = page.getMeasuredHeight();
			setLayoutParams(params);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mScrollable && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mScrollable && super.onInterceptTouchEvent(ev);
	}
}
