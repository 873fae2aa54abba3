// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshBase): a
// LinearLayout holding the refreshable view. Pulling past the view's start or end edge (along the
// layout's orientation, where the subclass says the view is ready) by 48dp, or setRefreshing(),
// calls the OnRefreshListener; onRefreshComplete ends the refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final int mTouchSlop;
	private final float mTriggerDistance;
	private OnRefreshListener<T> mListener;
	private float mInitialX, mInitialY;
	private boolean mBeingDragged;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTriggerDistance = 48 * context.getResources().getDisplayMetrics().density;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether a pull from the start edge may begin now. */
	protected abstract boolean isReadyForPullStart();

	/** Whether a pull from the end edge may begin now. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	/** Starts a refresh as a finished pull does. */
	public void setRefreshing() {
		if (!mRefreshing) {
			mRefreshing = true;
			if (mListener != null) {
				mListener.onRefresh(this);
			}
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
	}

	private float pulled(MotionEvent ev) {
		return getOrientation() == HORIZONTAL ? ev.getX() - mInitialX : ev.getY() - mInitialY;
	}

	/** Starts the drag once the finger moved past the slop along the pull axis toward a ready edge. */
	private void checkStartDrag(MotionEvent ev) {
		float along = pulled(ev);
		float across = getOrientation() == HORIZONTAL ? ev.getY() - mInitialY : ev.getX() - mInitialX;
		if (!mRefreshing && Math.abs(along) > mTouchSlop && Math.abs(along) > Math.abs(across)
				&& (along > 0 ? isReadyForPullStart() : isReadyForPullEnd())) {
			mBeingDragged = true;
		}
	}

	private void showPull(float offset) {
		if (getOrientation() == HORIZONTAL) {
			mRefreshableView.setTranslationX(offset);
		} else {
			mRefreshableView.setTranslationY(offset);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialX = ev.getX();
				mInitialY = ev.getY();
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mBeingDragged) {
					checkStartDrag(ev);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialX = ev.getX();
				mInitialY = ev.getY();
				return isReadyForPullStart() || isReadyForPullEnd();
			case MotionEvent.ACTION_MOVE:
				if (!mBeingDragged) {
					checkStartDrag(ev);
				}
				if (mBeingDragged) {
					// Half the finger's travel, as a resistance.
					showPull(pulled(ev) / 2);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean trigger = mBeingDragged && ev.getActionMasked() == MotionEvent.ACTION_UP
						&& Math.abs(pulled(ev)) / 2 >= mTriggerDistance;
				mBeingDragged = false;
				showPull(0);
				if (trigger) {
					setRefreshing();
				}
				return true;
		}
		return false;
	}
}
