/*
 * A ListView that reports the vertical drag direction to an optional OnSlidingListener, with the
 * selector highlight and the overscroll glow turned off. onTouchEvent compares each move's Y with
 * a stored reference and fires a callback once the finger has travelled more than 20 pixels, then
 * moves the reference to the current Y. setOnSlidingListener can also add a scroll listener that
 * reports onSlidingDown when scrolling stops with the last row visible.
 */
package com.ralneria.zz.uiframework.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class BaseListView extends ListView {

	public interface OnSlidingListener {
		public void onSlidingUp();

		public void onSlidingDown();
	}

	/**
	 * Measured in pixels, since it is compared with MotionEvent.getY values.
	 */
	private static final int SWIPE_MIN_DISTANCE = 20;
	private int prePos_y = 0;
	public OnSlidingListener slidingListener;

	public BaseListView(Context context) {
		super(context);
		init();
	}

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void init() {
		// A fully transparent selector hides the pressed-row highlight.
		setSelector(new ColorDrawable(0x00000000));
		if(Build.VERSION.SDK_INT>=9){
			setOverScrollMode(View.OVER_SCROLL_NEVER);	
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int curPos_y = (int) ev.getY();
		switch (ev.getAction()) {
		// A cancelled gesture is reported as a downward slide.
		case MotionEvent.ACTION_CANCEL:	
			prePos_y = curPos_y;
			if(slidingListener!=null){
				slidingListener.onSlidingDown();
			}
			break;
		case MotionEvent.ACTION_DOWN:
			prePos_y = curPos_y;
			break;
		case MotionEvent.ACTION_MOVE:
			// With the reference at 100, a move to 115 does nothing (difference 15). A move to 125
			// fires onSlidingDown (difference 25 > 20) and sets the reference to 125. Increasing
			// Y, a finger moving down, maps to onSlidingDown.
			if (curPos_y > prePos_y
					&& Math.abs(curPos_y - prePos_y) > SWIPE_MIN_DISTANCE) {
				prePos_y = curPos_y;
				if(slidingListener!=null)
					slidingListener.onSlidingDown();
			} else if (curPos_y < prePos_y
					&& Math.abs(curPos_y - prePos_y) > SWIPE_MIN_DISTANCE) {
				prePos_y = curPos_y;
				if(slidingListener!=null)
					slidingListener.onSlidingUp();
			}
			break;
		case MotionEvent.ACTION_UP:
			prePos_y = curPos_y;
			break;
		}
		// Every event still reaches ListView, so normal scrolling is unaffected by the callbacks.
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any exception from dispatch is printed and the event is reported as handled instead of
		// propagating.
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * Lets a caller reset the reference Y, for example after the list content changes.
	 */
	public void setPrecedingPositionY(int y) {
		prePos_y = y;
	}

	/**
	 * @param slidingListener
	 * @param sensitive 是否到底之后就能接着滑动
	 */
	public void setOnSlidingListener(final OnSlidingListener slidingListener , boolean sensitive) {
		this.slidingListener = slidingListener;
		
		// With sensitive false, no scroll listener is installed and any existing one is left in
		// place.
		if(sensitive){
			setOnScrollListener(new OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// 0 is SCROLL_STATE_IDLE, so this runs when a scroll comes to rest.
					if(scrollState==0){
						if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
							if(BaseListView.this.slidingListener!=null){
								BaseListView.this.slidingListener.onSlidingDown();
							}
						}
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					
				}
			});
		}
	}

}
