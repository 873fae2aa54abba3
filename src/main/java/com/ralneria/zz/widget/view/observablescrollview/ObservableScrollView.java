/*
 * Makes a ScrollView's movement observable: callbacks hear a down event, each change of the
 * vertical offset and, on lift or cancel, whether the content moved up, moved down or stayed since
 * the down. The offset comes from the view's own getScrollY. Touches go to the view's own
 * handling, except while an interception group is set and the view has nothing to scroll.
 */
package com.ralneria.zz.widget.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * ScrollView that reports its scrolling to ObservableScrollViewCallbacks and can be scrolled to
 * a given offset. With a touch interception group set, it leaves touches to that group while it
 * cannot scroll itself.
 */
public class ObservableScrollView extends ScrollView implements Scrollable {
    private final List<ObservableScrollViewCallbacks> mCallbacks = new ArrayList<ObservableScrollViewCallbacks>();
    private ViewGroup mTouchInterceptionViewGroup;
    /**
     * Set at each down event and cleared after the next scroll report, so only the first report of
     * a gesture carries true.
     */
    private boolean mFirstScroll;
    private boolean mDragging;
    private int mDownScrollY;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (ObservableScrollViewCallbacks callbacks : mCallbacks) {
            callbacks.onScrollChanged(t, mFirstScroll, mDragging);
        }
        mFirstScroll = false;
    }

    private boolean leftToGroup() {
        return mTouchInterceptionViewGroup != null && !canScrollVertically(1) && !canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mFirstScroll = mDragging = true;
            // Remembered so that the lift can report a direction relative to where this gesture
            // began.
            mDownScrollY = getScrollY();
            for (ObservableScrollViewCallbacks callbacks : mCallbacks) {
                callbacks.onDownMotionEvent();
            }
        }
        // With a group set and nothing to scroll, the view neither intercepts nor handles the
        // touch.
        return !leftToGroup() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            // A greater offset than at the down means the content moved up: 100 at the down and
            // 250 at the lift gives UP.
            ScrollState state = getScrollY() > mDownScrollY ? ScrollState.UP
                    : getScrollY() < mDownScrollY ? ScrollState.DOWN : ScrollState.STOP;
            for (ObservableScrollViewCallbacks callbacks : mCallbacks) {
                callbacks.onUpOrCancelMotionEvent(state);
            }
        }
        return !leftToGroup() && super.onTouchEvent(ev);
    }

    @Override
    public int getCurrentScrollY() {
        return getScrollY();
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
        mCallbacks.clear();
        mCallbacks.add(listener);
    }

    @Override
    public void scrollVerticallyTo(int y) {
        // An absolute scroll, unlike the list version, because this view knows its offset.
        scrollTo(0, y);
    }
}
