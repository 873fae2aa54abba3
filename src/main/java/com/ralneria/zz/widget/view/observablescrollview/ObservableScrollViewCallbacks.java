package com.ralneria.zz.widget.view.observablescrollview;

/**
 * Callback for scrolling events on the Scrollable component.
 */
public interface ObservableScrollViewCallbacks {
    /**
     * Called when Scrollable component's scroll changed.
     *
     * @param scrollY    Scrolled offset of the Scrollable component.
     * @param firstScroll True when first scroll is notified.
     *                   This is useful when you implement a view that draggable with parallax effect.
     *                   In such view, you must ignore the first scroll
     *                   because usually the first scroll comes from layout update of the component.
     * @param dragging   The value is set to true when the scroll was from user's dragging,
     *                   in other words, drag-scrolled.
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    /**
     * Called when a user started dragging the Scrollable component.
     */
    void onDownMotionEvent();

    /**
     * Called when a user finished dragging and may start scrolling,
     * though actual scrolling may not start depending on the state of the component and input event.
     */
    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
