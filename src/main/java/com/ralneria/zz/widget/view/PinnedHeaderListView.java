/*
 * Keeps a header view over the top rows that is not one of the list's children, so this class
 * measures, lays out and draws it by hand on top of the rows. After every layout,
 * configureHeaderView asks the adapter for the state at the first visible position, then places,
 * fades or hides the header to match.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.ralneria.zz.uiframework.widget.BaseListView;

/**
 * List that keeps the header of the group at the top pinned over its rows; the next group's first
 * row pushes it up. The adapter says per position whether the header is gone, shown or pushed.
 */
public class PinnedHeaderListView extends BaseListView {
	private static final int PINNED_HEADER_GONE = 0;
	private static final int PINNED_HEADER_VISIBLE = 1;
	private static final int PINNED_HEADER_PUSHED_UP = 2;
	private View mHeaderView;
	private boolean mHeaderVisible;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	/**
	 * The list wraps the adapter in a HeaderViewListAdapter when header or footer views are added,
	 * so the wrapped adapter is the one checked. The result is null when that adapter does not
	 * implement PinnedHeaderAdapter.
	 */
	private PinnedHeaderAdapter getPinnedAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child, so the list's own measuring skips it.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	public void configureHeaderView(int position) {
		PinnedHeaderAdapter adapter = getPinnedAdapter();
		if (mHeaderView == null || adapter == null) {
			return;
		}
		int height = mHeaderView.getMeasuredHeight();
		switch (adapter.getPinnedHeaderState(position)) {
			case PINNED_HEADER_GONE:
				mHeaderVisible = false;
				break;
			case PINNED_HEADER_VISIBLE:
				adapter.configurePinnedHeader(mHeaderView, position, 255);
				mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), height);
				mHeaderVisible = true;
				break;
			case PINNED_HEADER_PUSHED_UP:
				View first = getChildAt(0);
				int bottom = first == null ? height : first.getBottom();
				// Pushed up: with a header height of 40 and the first row's bottom at 30, y is
				// -10. The header then slides 10 up and gets alpha 255*30/40 = 191. Once that
				// bottom reaches 40 or more, y stays 0 with full alpha. With no rows the header
				// stays in place.
				int y = bottom < height ? bottom - height : 0;
				adapter.configurePinnedHeader(mHeaderView, position, 255 * (height + y) / Math.max(height, 1));
				mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), height + y);
				mHeaderVisible = true;
				break;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	public interface PinnedHeaderAdapter {
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}
}
