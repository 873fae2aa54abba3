/*
 * Reports a RecyclerView's scrolling to a list of ObservableScrollViewCallbacks: a down event,
 * each scroll with the current offset, and the direction when the touch ends. The offset is the
 * running sum of every vertical delta passed to onScrolled. A down event opens a gesture by
 * setting the first-scroll and dragging flags that the following scroll reports carry.
 */
package com.ralneria.zz.widget.view.observablescrollview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView that reports its scrolling to ObservableScrollViewCallbacks. With a touch
 * interception group set (e.g. the scroll view it sits in), it leaves touches to that group while
 * the list cannot scroll itself, so a drag scrolls the group instead.
 */
public class ObservableRecyclerView extends RecyclerView implements Scrollable {
    private final List<ObservableScrollViewCallbacks> mCallbacks = new ArrayList<ObservableScrollViewCallbacks>();
    private ViewGroup mTouchInterceptionViewGroup;
    /**
     * True from a down event until the first scroll after it, so callbacks can tell the opening
     * scroll of a gesture.
     */
    private boolean mFirstScroll;
    private boolean mDragging;
    private int mScrollY;
    private int mDownScrollY;

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        mScrollY += dy;
        for (ObservableScrollViewCallbacks callbacks : mCallbacks) {
            callbacks.onScrollChanged(mScrollY, mFirstScroll, mDragging);
        }
        mFirstScroll = false;
    }

    private boolean leftToGroup() {
        // True only while a group is set and the content cannot scroll either way, as when all of
        // it fits.
        return mTouchInterceptionViewGroup != null && !canScrollVertically(1) && !canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mFirstScroll = mDragging = true;
            // This state is recorded even when the touch will be left to the group.
            mDownScrollY = mScrollY;
            for (ObservableScrollViewCallbacks callbacks : mCallbacks) {
                callbacks.onDownMotionEvent();
            }
        }
        return !leftToGroup() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            // Compares against the offset at the down event: from 120 to 300 gives UP, to 40 gives
            // DOWN, and no change gives STOP.
            ScrollState state = mScrollY > mDownScrollY ? ScrollState.UP
                    : mScrollY < mDownScrollY ? ScrollState.DOWN : ScrollState.STOP;
            for (ObservableScrollViewCallbacks callbacks : mCallbacks) {
                callbacks.onUpOrCancelMotionEvent(state);
            }
        }
        return !leftToGroup() && super.onTouchEvent(ev);
    }

    @Override
    public int getCurrentScrollY() {
        return mScrollY;
    }

    @Override
    public void addScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        mCallbacks.add(listener);
    }

    @Override
    public void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        mCallbacks.remove(listener);
    }

    @Override
    public void clearScrollViewCallbacks() {
        mCallbacks.clear();
    }

    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        mTouchInterceptionViewGroup = viewGroup;
    }

    @Override
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        // Replaces every registered callback with this one.
        mCallbacks.clear();
        mCallbacks.add(listener);
    }

    @Override
    public void scrollVerticallyTo(int y) {
        // Scrolls by the difference from the tracked offset: at 500 with a target of 200, it
        // scrolls by -300.
        scrollBy(0, y - mScrollY);
    }
}
