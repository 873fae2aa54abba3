/*
 * Contract for a vertically scrolling view: it reports its offset, manages scroll listeners,
 * accepts a touch-intercepting parent view group, and scrolls to a given vertical offset.
 */
package com.ralneria.zz.widget.view.observablescrollview;

import android.view.ViewGroup;

/**
 * Interface that represents a scrollable component.
 */
public interface Scrollable {

    int getCurrentScrollY();

    void addScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    void clearScrollViewCallbacks();

    void setTouchInterceptionViewGroup(ViewGroup viewGroup);

    @Deprecated
    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    void scrollVerticallyTo(int y);
}
