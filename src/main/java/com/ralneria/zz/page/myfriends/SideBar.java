/*
 * Draws 27 index labels in equal rows down its height and maps the touch y to a row. While a
 * finger is down, the bar shows a highlight background and draws the touched label in green. The
 * listener is called only when the row changes, and lifting or cancelling the touch clears both
 * the highlight and the choice.
 */
package com.ralneria.zz.page.myfriends;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralneria.zz.R;

/**
 * Index bar of the letters A to Z and #. Touching or sliding over a letter reports it.
 */
public class SideBar extends View {
    /**
     * The row height and the touch mapping both divide by the length of this array.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener mListener;
    private int mChoose = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float each = getHeight() / (float) LETTERS.length;
        // Text takes 80% of the row height or of the view width, whichever is smaller.
        mPaint.setTextSize(Math.min(each * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? 0xff3dcc79 : 0xff888888);
            // Row i spans from each*i to each*(i+1), and the baseline sits at 80% of the way down
            // the row.
            canvas.drawText(LETTERS[i], getWidth() / 2f, each * (i + 1) - each * 0.2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For a height of 540, each row is 20 px. y=45 gives 45/540*27 = 2.25, truncated to 2,
        // which is C. A y a little above the top truncates to 0 as well.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            setBackgroundDrawable(null);
            mChoose = -1;
        } else {
            setBackgroundResource(R.drawable.sidebar_background);
            // Skips repeated reports while the finger stays in one row, and drops indexes outside
            // the array.
            if (index != mChoose && index >= 0 && index < LETTERS.length) {
                mChoose = index;
                if (mListener != null) {
                    mListener.onTouchingLetterChanged(LETTERS[index]);
                }
            }
        }
        invalidate();
        // Claims the whole gesture so that move events keep arriving while sliding.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
