/*
 * Shows a non-negative integer as a row of flip digit views and animates counting up or down by
 * one. setNumber splits the value into digits stored least significant first and lays them out
 * reversed, so the highest digit sits on the left. increase and decrease flip only the ones digit,
 * and FlipNumber callbacks carry into or borrow from the next digit, adding a digit at the top or
 * removing a zero top digit. mIsFlipping is true from the start of a step until the final callback
 * reports that flipping has stopped, and that callback also notifies the finish listener.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralneria.zz.uiframework.widget.flipnumber.FlipNumber;

import java.util.ArrayList;
import java.util.List;

public class FlipNumberGroup extends LinearLayout implements FlipNumber.OnNumberChangeListener {

    public static interface OnNumberChangeFinishListener{
        void onFlipFinish(FlipNumber number);
    }

    private boolean mIsFlipping = false;

    /**
     * Default digit size, in the units FlipNumber takes. setNumberSize only affects digits created
     * afterwards.
     */
    private int mNumHeight = 123;
    private int mNumWidth  = 83;

    /**
     * The logical value. increase and decrease change it right away, before the animation
     * finishes.
     */
    private int mNumber;

    /**
     * Index 0 is the ones digit and the last index is the highest digit; the callbacks rely on
     * this order to find the next digit.
     */
    private List<FlipNumber> mNumberGroup;

    private OnNumberChangeFinishListener mNumberChangeFinishListener;


    public FlipNumberGroup(Context context) {
        super(context);
        init();
    }

    public FlipNumberGroup(Context context, int width, int height){
        super(context);
        mNumHeight = height;
        mNumWidth  = width;
        init();
    }

    public FlipNumberGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlipNumberGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        mNumberGroup = new ArrayList<FlipNumber>();
    }

    public void setNumberSize(int width, int height) {
        mNumWidth  = width;
        mNumHeight = height;
    }

    /**
     * set the flip number.
     * @param num - the number to be present.
     */
    public void setNumber(int num){
        clear();
        // Negative input is shown as 0.
        if(num < 0){
            num = 0;
        }
        mNumber = num;

        // A do-while style loop, so 0 still gets one digit. Example: 305 adds 5, 0 and 3, so the
        // list is [5,0,3].
        while(true) {
            int per = num % 10;
            addNewFlipNumber(per);
            num /= 10;
            if (0 >= num) {
                break;
            }
        }

        // Views are added only after all digits exist, in reverse order, so 305 is shown left to
        // right as 3,0,5.
        refreshNumberGroup();
    }

    public int getNumber() {
        return mNumber;
    }

    public boolean isFlipping(){
        return mIsFlipping;
    }

    private FlipNumber addNewFlipNumber(int num) {
        FlipNumber flipNumber = new FlipNumber(getContext(), mNumWidth, mNumHeight);
        flipNumber.setNumber(num);
        flipNumber.setOnNumberChangeListener(FlipNumberGroup.this);

        mNumberGroup.add(flipNumber);
        return flipNumber;
    }

    // up-date the number.
    public void increase() {
        // Does nothing before setNumber has created digits.
        if (mNumberGroup.size() > 0) {
            mIsFlipping = true;
            FlipNumber flipNumber = mNumberGroup.get(0);
            flipNumber.increase();
            ++mNumber;
        }
    }

    public void decrease(){
        // Stops at 0, so the counter never goes below zero.
        if (mNumberGroup.size() > 0 && mNumber > 0) {
            mIsFlipping = true;
            FlipNumber flipNumber = mNumberGroup.get(0);
            flipNumber.decrease();
            --mNumber;
        }
    }

    public void setFlipSpeed(int speed){
        // The speed is halved for each digit, e.g. 400 becomes 200. Only digits that exist now are
        // changed; digits added later by a carry keep their default speed.
        speed /= 2;
        for (FlipNumber each : mNumberGroup) {
            each.setFlipSpeed(speed);
        }
    }

    private void refreshNumberGroup() {
        removeAllViews();

        final int size = mNumberGroup.size();
        // Walks the list backwards so the highest digit is added first, on the left.
        for (int i = (size - 1); i >= 0; --i) {
            FlipNumber flipNumber = mNumberGroup.get(i);
            final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(flipNumber, lp);
        }
        invalidate();
    }

    // clear all flip number info.
    private void clear() {
        mNumberGroup.clear();
        removeAllViews();
    }

    @Override
    public void onIncrease(FlipNumber flipNumber, int result) {
        // Result 1 passes the step to the next higher digit. Example: 99 to 100, where the ones
        // digit rolls and reports 1, the tens digit rolls and reports 1, and being last it appends
        // a new 0 digit that then flips to 1.
        if (1 == result) { // going to next
            final int size = mNumberGroup.size();
            for (int i = 0; i < size; ++i) {
                if (flipNumber == mNumberGroup.get(i)) { // easy locate
                    if (i != size - 1) {
                        flipNumber = mNumberGroup.get(i + 1);
                        flipNumber.increase();
                    }
                    else {
                        flipNumber = addNewFlipNumber(0);
                        // The layout is rebuilt before the new digit is flipped, so it is attached
                        // when its animation starts.
                        refreshNumberGroup();
                        flipNumber.increase();
                    }
                    break;
                }
            }
        }
        else if (0 == result) { // stopped
            // Result 0 ends the step, clears the flag and notifies the listener with the digit
            // that reported it.
            mIsFlipping = false;
            if(mNumberChangeFinishListener != null) {
                mNumberChangeFinishListener.onFlipFinish(flipNumber);
            }
        }
    }

    @Override
    public void onDecrease(FlipNumber flipNumber, int result) {
        final int size = mNumberGroup.size();
        for(int i = 0; i < size; ++i){
            if (flipNumber == mNumberGroup.get(i)) { // easy locate
                // Result 3 borrows from the next higher digit. The flag tells that digit whether a
                // digit sits above it.
                if (3 == result && flipNumber == mNumberGroup.get(i)) {
                    if (i != size - 1) {
                        FlipNumber nextFlipNumber = mNumberGroup.get(i + 1);
                        nextFlipNumber.decrease( (i + 1) != (size - 1) );
                    }
                }

                // A digit that reaches 0 while it is the highest of several is dropped from both
                // the list and the layout, e.g. going from 10 to 9 removes the tens digit.
                if (0 == flipNumber.getNumber() && i == size - 1 && size > 1) {
                    mNumberGroup.remove(i);
                    removeView(flipNumber);
                }
            }
        }

        // Result 2 marks the end of a decrease.
        if(2 == result){
            mIsFlipping = false;
            if(mNumberChangeFinishListener != null) {
                mNumberChangeFinishListener.onFlipFinish(flipNumber);
            }
        }
    }

    public void setOnNumberChangeFinishListener(OnNumberChangeFinishListener listener){
        mNumberChangeFinishListener = listener;
    }
}
