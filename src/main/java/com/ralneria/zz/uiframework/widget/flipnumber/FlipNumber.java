/*
 * A single-digit (0–9) flip counter built from two stacked layers, back and front, each split into
 * an upper and a lower half image. A flip runs in two chained animation stages, and onAnimationEnd
 * uses the busy flags and the identity of the finished animation to pick the next stage. When the
 * last stage ends, mCurrentNum moves one step with wrap-around, and the listener is told whether
 * the digit wrapped. Only one flip runs at a time. increase and decrease calls made during a flip
 * are ignored.
 */
package com.ralneria.zz.uiframework.widget.flipnumber;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;


public class FlipNumber extends RelativeLayout implements Animation.AnimationListener {

    /**
     * Type codes passed to OnNumberChangeListener; WITH_CARRY means the digit wrapped, from 9 to 0
     * on increase or from 0 to 9 on decrease.
     */
    public static final int INCREASE_WITHOUT_CARRY = 0;
    public static final int INCREASE_WITH_CARRY = 1;
    public static final int DECREASE_WITHOUT_CARRY = 2;
    public static final int DECREASE_WITH_CARRY = 3;

    private int mCurrentNum;

    private ImageView mFrontUpView, mFrontDownView;
    private ImageView mBackUpView, mBackDownView;
    /**
     * At most one of these flags is true. It stays set from the first stage until the final stage
     * ends, and it blocks new flips meanwhile.
     */
    private boolean mIsIncreasing;
    private boolean mIsDesreasing;

    private int mFlipSpeed;

    private Rotate3DAnimation mDownPartDownAnim;
    private Rotate3DAnimation mDwonPartUpAnim;
    private Rotate3DAnimation mUpPartDownAnim;
    private Rotate3DAnimation mUpPartUpAnim;

    private OnNumberChangeListener mOnNumberChangeListener;
    /**
     * Size defaults for the non-sizing constructors: 83 by 123, with mYCenter at 61 (123 / 2
     * rounded down); the halves are mHeight / 2 tall.
     */
    private int mHeight = 123;
    private int mWidth = 83;
    private int mYCenter = 61;

    /**
     * The sizes must be set before init, because initViews and initAnims read them.
     */
    public FlipNumber(Context context, int _width, int _height) {
        super(context);
        mHeight = _height;
        mWidth = _width;
        mYCenter = mHeight / 2;
        init();
    }

    public FlipNumber(Context context) {
        super(context);
        init();
    }

    public FlipNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlipNumber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The views must exist before setNumberView runs inside initViews, and every animation must
     * exist before setFlipSpeed runs inside initAnims.
     */
    private void init() {
        mFlipSpeed = 250;
        mCurrentNum = 0;
        mIsIncreasing = false;
        mIsDesreasing = false;
        initViews();
        initAnims(mYCenter);
    }

    private void initViews() {
        mFrontUpView = new ImageView(getContext());
        mFrontDownView = new ImageView(getContext());
        mBackUpView = new ImageView(getContext());
        mBackDownView = new ImageView(getContext());

        setNumberView();

        LinearLayout frontLayout = new LinearLayout(getContext());
        frontLayout.setOrientation(LinearLayout.VERTICAL);
        frontLayout.addView(mFrontUpView, mWidth, mHeight / 2);
        frontLayout.addView(mFrontDownView, mWidth, mHeight / 2);

        LinearLayout backLayout = new LinearLayout(getContext());
        backLayout.setOrientation(LinearLayout.VERTICAL);
        backLayout.addView(mBackUpView, mWidth, mHeight / 2);
        backLayout.addView(mBackDownView, mWidth, mHeight / 2);

        // The back layer is added first, so the front layer, added later, draws on top of it.
        addView(backLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(frontLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    }

    /**
     * The lower-half animations take the argument pairs 90,0 and 0,90. The upper-half ones take
     * 0,-90 and -90,0 and also get dynamicTY. Fill-after keeps each half in its end pose between
     * stages. This object is the listener for all four, so their ends drive onAnimationEnd.
     */
    private void initAnims(int dynamicTY) {
        mDownPartDownAnim = new Rotate3DAnimation(90, 0, 0, 0, 0, false);
        mDownPartDownAnim.setFillAfter(true);
        mDownPartDownAnim.setAnimationListener(this);

        mDwonPartUpAnim = new Rotate3DAnimation(0, 90, 0, 0, 0, false);
        mDwonPartUpAnim.setFillAfter(true);
        mDwonPartUpAnim.setAnimationListener(this);

        mUpPartDownAnim = new Rotate3DAnimation(0, -90, 0, dynamicTY, 0, false);
        mUpPartDownAnim.setFillAfter(true);
        mUpPartDownAnim.setAnimationListener(this);

        mUpPartUpAnim = new Rotate3DAnimation(-90, 0, 0, dynamicTY, 0, false);
        mUpPartUpAnim.setFillAfter(true);
        mUpPartUpAnim.setAnimationListener(this);

        setFlipSpeed(mFlipSpeed);
    }

    /**
     * Sets the length of each stage, so a full two-stage flip takes twice this: the default 250
     * gives 500.
     */
    public void setFlipSpeed(int speed) {
        mFlipSpeed = speed;

        mDownPartDownAnim.setDuration(speed);
        mDwonPartUpAnim.setDuration(speed);
        mUpPartDownAnim.setDuration(speed);
        mUpPartUpAnim.setDuration(speed);
    }

    public int getNumber() {
        return mCurrentNum;
    }

    /**
     * Java keeps the dividend's sign, so 23 becomes 3 but -3 stays -3. The views normalise -3 to
     * 7, while mCurrentNum and getNumber still hold -3.
     */
    public void setNumber(int n) {
        mCurrentNum = n % 10;
        setNumberView();
    }

    /**
     * The back layer shows the next digit; for 9 it gets 10, which normalises to 0.
     */
    private void setNumberView() {
        setFrontNumberView(mCurrentNum);
        setBackNumberView(mCurrentNum + 1);
    }

    private void setFrontNumberView(int n) {
        // (n + 10) % 10 maps -1 to 9 and 10 to 0, covering the one-step overshoot on either side.
        n = (n + 10) % 10;
        setFrontUpView(n);
        setFrontDownView(n);
    }

    private void setBackNumberView(int n) {
        n = (n + 10) % 10;
        setBackUpView(n);
        setBackDownView(n);
    }

    private void setFrontUpView(int n) {
        n = (n + 10) % 10;
    }

    private void setFrontDownView(int n) {
        n = (n + 10) % 10;
    }

    private void setBackUpView(int n) {
        n = (n + 10) % 10;
    }

    private void setBackDownView(int n) {
        n = (n + 10) % 10;
    }

    /**
     * Stage one of an increase starts the lower front half's first animation. The flag is set
     * straight after that call.
     */
    public void increase() {
        if (mIsDesreasing || mIsIncreasing) {
            return;
        }
        setBackDownView(mCurrentNum + 1);
        mFrontDownView.startAnimation(mDwonPartUpAnim);
        mIsIncreasing = true;
    }

    public void decrease() {
        decrease(true);
    }

    /**
     * With isRycled false, a decrease at 0 starts no flip and reports DECREASE_WITHOUT_CARRY at
     * once. This check comes before the busy check, so the report happens even while a flip is
     * running.
     */
    public void decrease(boolean isRycled) {
        if (!isRycled && mCurrentNum == 0) {
            if (mOnNumberChangeListener != null) {
                mOnNumberChangeListener.onDecrease(this, DECREASE_WITHOUT_CARRY);
            }
            return;
        }

        if (mIsDesreasing || mIsIncreasing) {
            return;
        }
        setBackUpView(mCurrentNum - 1);
        mFrontUpView.startAnimation(mUpPartDownAnim);
        mIsDesreasing = true;
    }


    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Stage ends are matched by reference to the four animation fields. Any other animation
     * ending, or one ending while no flag is set, does nothing.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (mIsIncreasing) {
            if (animation == mDwonPartUpAnim) {
                // Increase stage two: the halves are set up for the next digit, and the upper
                // front half runs its second animation.
                setFrontUpView(mCurrentNum + 1);
                setBackUpView(mCurrentNum);
                mFrontUpView.startAnimation(mUpPartUpAnim);
            } else if (animation == mUpPartUpAnim) {
                // 9 becomes 10, then % 10 makes it 0, and the listener gets INCREASE_WITH_CARRY.
                mCurrentNum++;

                mCurrentNum %= 10;

                setFrontNumberView(mCurrentNum);
                setBackNumberView(mCurrentNum);

                // The flag is cleared before the listener is called, so the listener can start
                // another flip right away.
                mIsIncreasing = false;

                if (mOnNumberChangeListener != null) {
                    if (mCurrentNum == 0) {
                        mOnNumberChangeListener.onIncrease(this, INCREASE_WITH_CARRY);
                    } else {
                        mOnNumberChangeListener.onIncrease(this, INCREASE_WITHOUT_CARRY);
                    }

                }
            }
        } else if (mIsDesreasing) {
            if (animation == mUpPartDownAnim) {
                // Decrease stage two: the lower front half runs its first animation toward the
                // previous digit.
                setFrontDownView(mCurrentNum - 1);
                setBackDownView(mCurrentNum);
                mFrontDownView.startAnimation(mDownPartDownAnim);
            } else if (animation == mDownPartDownAnim) {
                mCurrentNum--;

                // 0 becomes -1, then (-1 + 10) % 10 gives 9, which is reported as
                // DECREASE_WITH_CARRY.
                mCurrentNum = (mCurrentNum + 10) % 10;

                setFrontNumberView(mCurrentNum);
                // Only the back lower half is reset here, while increase resets both back halves.
                setBackDownView(mCurrentNum);

                mIsDesreasing = false;

                if (mOnNumberChangeListener != null) {
                    if (mCurrentNum == 9) {
                        mOnNumberChangeListener.onDecrease(this, DECREASE_WITH_CARRY);
                    } else {
                        mOnNumberChangeListener.onDecrease(this, DECREASE_WITHOUT_CARRY);
                    }

                }
            }
        }

    }


    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public interface OnNumberChangeListener {

        public void onIncrease(FlipNumber fn, int type);

        public void onDecrease(FlipNumber fn, int type);
    }

    public void setOnNumberChangeListener(OnNumberChangeListener l) {
        mOnNumberChangeListener = l;
    }

}
