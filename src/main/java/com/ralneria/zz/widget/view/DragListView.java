/*
 * A drag starts in onInterceptTouchEvent when a press lands on a row's handle. onTouchEvent then
 * moves it, swaps rows through the adapter and scrolls near the edges, while dispatchDraw paints
 * the row snapshot. When mDragPosition is INVALID_POSITION, no drag is running and touches get
 * normal ListView handling. The adapter must be a DragListAdapter.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralneria.zz.R;
import com.ralneria.zz.widget.adapter.DragListAdapter;

/**
 * ListView whose rows are reordered by dragging their handle (drag_list_item_image): a copy of
 * the row follows the finger, and each row it passes swaps places in the DragListAdapter.
 */
public class DragListView extends ListView {
	private int mDragPosition = INVALID_POSITION;
	private Bitmap mDragBitmap;
	private int mDragY;
	private int mOffsetY;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX(), y = (int) ev.getY();
			int position = pointToPosition(x, y);
			View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			View handle = row == null ? null : row.findViewById(R.id.drag_list_item_image);
			// The handle's rect is converted into the row's coordinates and tested against the
			// touch point in that same space (y minus the row's top).
			if (handle != null && row instanceof ViewGroup) {
				Rect rect = new Rect();
				handle.getDrawingRect(rect);
				((ViewGroup) row).offsetDescendantRectToMyCoords(handle, rect);
				if (rect.contains(x, y - row.getTop())) {
					mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
					row.draw(new Canvas(mDragBitmap));
					// A row at top 300 pressed at y 340 gives an offset of 40. The snapshot is
					// then drawn 40 above mDragY, so the grabbed point stays under the finger.
					mOffsetY = y - row.getTop();
					mDragY = y;
					mDragPosition = position;
					getDragAdapter().setInvisiblePosition(position);
					getDragAdapter().notifyDataSetChanged();
					// Returning true takes the gesture from the list, so this event and later ones
					// arrive in onTouchEvent.
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				mDragY = (int) ev.getY();
				int position = pointToPosition(getWidth() / 2, mDragY);
				// The dragged item is swapped directly with whichever row lies under the list's
				// centre at the finger's height, and mDragPosition follows it.
				if (position != INVALID_POSITION && position != mDragPosition) {
					getDragAdapter().exchange(mDragPosition, position);
					mDragPosition = position;
					getDragAdapter().setInvisiblePosition(position);
					getDragAdapter().notifyDataSetChanged();
				}
				// Near the top or bottom edge the list scrolls on, so rows out of sight can be reached.
				if (mDragY < getHeight() / 6) {
					// With a height of 1200, the top zone is y under 200 and each move scrolls 60
					// pixels.
					smoothScrollBy(-getHeight() / 20, 0);
				} else if (mDragY > getHeight() * 5 / 6) {
					smoothScrollBy(getHeight() / 20, 0);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Lifting or cancelling resets the drag state and passes -1, which matches no list
				// position, to the adapter.
				mDragPosition = INVALID_POSITION;
				mDragBitmap = null;
				getDragAdapter().setInvisiblePosition(-1);
				getDragAdapter().notifyDataSetChanged();
				invalidate();
				break;
		}
		return true;
	}

	private DragListAdapter getDragAdapter() {
		return (DragListAdapter) getAdapter();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mOffsetY, null);
		}
	}
}
