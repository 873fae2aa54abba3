/*
 * Calls OnDoubleTouch when two ACTION_DOWN events come less than INTERVAL_TIME ms apart. The
 * presses are counted in count and timed from firstClick. Every event is passed on by returning
 * false.
 */
package com.ralneria.zz.uiframework.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

// 双击touch事件
public abstract class OnDoubleTouchListener implements View.OnTouchListener {
    private static final int INTERVAL_TIME = 500;
    private int count = 0;
    private long firstClick = 0;
    private long lastClick = 0;

    public abstract void OnDoubleTouch();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // An unchecked RadioButton is skipped without counting, so only presses on a checked one
        // can form a double touch.
        if (v instanceof RadioButton && !((RadioButton) v).isChecked()) {
            return false;
        }

        if (event.getAction() != MotionEvent.ACTION_DOWN) {

            return false;
        }

        // A stale first press restarts the count: downs at 0 and 700 ms make the second press the
        // new first, while downs at 0 and 300 ms fire OnDoubleTouch.
        if (firstClick != 0 && System.currentTimeMillis() - firstClick > INTERVAL_TIME) {
            count = 0;
        }
        count++;
        if (count == 1) {
            firstClick = System.currentTimeMillis();
        } else if (count == 2) {
            lastClick = System.currentTimeMillis();
            if (lastClick - firstClick < INTERVAL_TIME) {

                OnDoubleTouch();
            }
            count = 0;
            firstClick = 0;
            lastClick = 0;
        }

        return false;
    }
}
