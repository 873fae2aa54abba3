/*
 * ViewPager with two touch switches. enabled turns its paging gestures on or off. Scroll priority
 * hands a gesture to the pager only once it moves more sideways than vertically from its down
 * point.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ZZViewPager extends ViewPager {

	private float xDown, xMove, yDown, yMove;
	private boolean scrollpriority = false;
	private boolean viewpagersroll = false;
	public boolean enabled=true;

	public ZZViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (this.enabled) {
			return super.onTouchEvent(ev);
		}

		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, the pager neither intercepts nor handles touches, so they pass to other
		// views.
		if (this.enabled) {
			return super.onInterceptTouchEvent(ev);
		}

		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!scrollpriority)
			return super.dispatchTouchEvent(ev);
		boolean consumed=false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			xDown = ev.getRawX();
			yDown = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			xMove = ev.getRawX();
			yMove = ev.getRawY();
			if (viewpagersroll) {
				// Once a gesture is locked, ancestors are asked not to take the rest of it.
				this.getParent().requestDisallowInterceptTouchEvent(true);
				return super.dispatchTouchEvent(ev);
			}
			// Distances are measured from the down point. A down at (100, 200) then a move to
			// (130, 210) locks the gesture, since 10 < 30. A move to (105, 240) is dropped and
			// reaches neither the pager nor its children; ties are dropped too.
			if (Math.abs(yMove - yDown) < Math.abs(xMove - xDown)) {
				viewpagersroll = true;
			} else {
				return consumed;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Up or cancel resets the lock for the next gesture.
			viewpagersroll = false;
		}
		
		consumed=super.dispatchTouchEvent(ev);
		return consumed;
	}

	public void setScrollPriority(boolean scrollpriority) {
		this.scrollpriority = scrollpriority;
	}
	public void setViewpagerScroll(boolean viewpagerScroll){
		this.viewpagersroll=viewpagerScroll;
	}
	public void setPagingEnabled(boolean b) {
		this.enabled = b;
	}
}
