/*
 * Draws one drawable once per page in a row, with the copy at the selected index in its selected
 * state. Setters that change the size (drawable, interval, count) request a new layout, because
 * onMeasure derives the size from them; setSelection only redraws.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Row of page dots: one indicator drawable per page, spaced by the interval; the selected one is
 * drawn in its selected state.
 */
public class IndicatorView extends View {
	private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
	/**
	 * An empty state set gives the drawable its default look for the unselected dots.
	 */
	private static final int[] STATE_NORMAL = {};
	private Drawable mDrawable;
	private int mInterval;
	private int mCount;
	private int mSelection;

	public IndicatorView(Context context) {
		super(context);
	}

	public void setIndicatorDrawable(Drawable drawable) {
		mDrawable = drawable;
		requestLayout();
	}

	public void setInterval(int interval) {
		mInterval = interval;
		requestLayout();
	}

	public void setCount(int count) {
		mCount = count;
		requestLayout();
	}

	public void setSelection(int selection) {
		mSelection = selection;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDrawable == null || mCount == 0) {
			setMeasuredDimension(0, 0);
			return;
		}
		int w = mDrawable.getIntrinsicWidth();
		// The width is count dots plus one gap fewer than dots: count 3, dot width 10 and interval
		// 5 give 3*10 + 2*5 = 40. The height is one dot.
		setMeasuredDimension(mCount * w + (mCount - 1) * mInterval, mDrawable.getIntrinsicHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawable == null) {
			return;
		}
		int w = mDrawable.getIntrinsicWidth(), h = mDrawable.getIntrinsicHeight();
		for (int i = 0; i < mCount; i++) {
			// Each dot starts one dot width plus one gap after the previous one; with width 10 and
			// interval 5, dot 2 starts at 30.
			int left = i * (w + mInterval);
			mDrawable.setState(i == mSelection ? STATE_SELECTED : STATE_NORMAL);
			mDrawable.setBounds(left, 0, left + w, h);
			mDrawable.draw(canvas);
		}
	}
}
