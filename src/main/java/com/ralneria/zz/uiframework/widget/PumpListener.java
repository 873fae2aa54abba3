/*
 * Plays a press animation on a touched view. On ACTION_DOWN it scales the view from full size to
 * mToScale around its centre and holds it there. On release it scales the view back, calling
 * onPumpFinish only when the release was inside the view and no long touch fired. The release
 * waits for the press animation to end: a HiThread polls mBiggerPlaying, which the press
 * animation's end listener clears, then posts the view and animation to MyHandler, which starts
 * the animation on the handler's thread. A delayed Runnable reports a long touch through
 * onLongTouch.
 */
package com.ralneria.zz.uiframework.widget;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

import com.ralneria.zz.util.HiThread;

import java.util.ArrayList;
import java.util.List;

public abstract class PumpListener implements View.OnTouchListener {

    // 默认动画时长
    private static final int DEFAULT_DURATION = 150;

    // 默认缩放比例
    private static final float DEFAULT_SCALE = 0.98f;

    private boolean mInited = false;

    private float mToScale;

    // 是否拦截Touch事件
    private boolean mInterceptTouch = false;

    // 缩放动画
    private ScaleAnimation mPumpBigger;

    private ScaleAnimation mPumpSmaller;

    // 如果取消动画
    private ScaleAnimation mPumpCancel;

    // 缩放时的动画时间
    private int mDuration;

    private int mViewWidth;

    private int mViewHeight;

    // 是否正在播放放大动画
    private volatile boolean mBiggerPlaying = false;

    /**
     * Set when the long-press runnable fires; it stops onPumpFinish at the end of mPumpSmaller.
     */
    private boolean mLongTouch = false;

    // set when the touch is released, cancelled or moves out of the view
    private boolean mIsCancel = false;

    private Interpolator mInterpolator;

    public abstract void onPumpFinish();

    public void onLongTouch() {

    }

    private MyHandler mHandler;

    /**
     * Takes a list holding the view at index 0 and the animation at index 1, as built in
     * ACTION_UP, and starts the animation; any cast or index failure is only printed.
     */
    private static final class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                @SuppressWarnings("unchecked")
                List<Object> obj = (List<Object>) msg.obj;

                View v = (View) obj.get(0);
                Animation animation = (Animation) obj.get(1);

                v.startAnimation(animation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The no-argument Handler constructor binds MyHandler to the calling thread's Looper, so every
     * constructor must run on a thread with a Looper, and release animations start on that thread.
     */
    public PumpListener() {
        mToScale = DEFAULT_SCALE;
        mDuration = DEFAULT_DURATION;
        mHandler = new MyHandler();

    }

    public PumpListener(float toScale) {
        mToScale = toScale;
        mDuration = DEFAULT_DURATION;
        mHandler = new MyHandler();

    }

    public PumpListener(float toScale, int duration) {
        mToScale = toScale;
        mDuration = duration;
        mHandler = new MyHandler();

    }

    public PumpListener(float toScale, int duration, Interpolator interpolator) {
        mToScale = toScale;
        mDuration = duration;
        mHandler = new MyHandler();

        mInterpolator = interpolator;
    }

    public PumpListener(float toScale, int duration, Interpolator interpolator, boolean interceptTouch) {
        mToScale = toScale;
        mDuration = duration;
        mHandler = new MyHandler();

        mInterpolator = interpolator;
        mInterceptTouch = interceptTouch;
    }

    private HiThread mBiggerDetector = new HiThread() {

        @Override
        public void run() {
            // Polls every millisecond until the press animation's end listener clears
            // mBiggerPlaying, so the release animation does not start before the press animation
            // ends.
            while (mBiggerPlaying) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Hands the parameters to MyHandler instead of animating here, because this runs on
            // the worker thread.
            mHandler.sendMessage(mHandler.obtainMessage(0, getParams()));

        }
    };

    private Runnable mRunnable = new Runnable() {
        public void run() {
            // Acts only if the touch is still down and in bounds after the long-press timeout; it
            // marks the touch as long so the release will not call onPumpFinish.
            if (!mLongTouch && !mIsCancel) {
                mLongTouch = true;
                onLongTouch();
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        init(v);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mLongTouch = false;
                // Cleared by mPumpBigger's end listener; the release thread waits on it.
                mBiggerPlaying = true;
                mIsCancel = false;

                v.startAnimation(mPumpBigger);
                // Removed again on ACTION_UP; a move out of the view only sets mIsCancel, which
                // this runnable checks.
                v.postDelayed(mRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            }

            case MotionEvent.ACTION_UP: {
                mIsCancel = true;

                float x = event.getX();
                float y = event.getY();
                List<Object> params = new ArrayList<Object>();
                params.add(v);

                // The bounds are strict and use the cached size, so a release at x of 0 or exactly
                // mViewWidth counts as outside and plays mPumpCancel, which has no finish
                // callback.
                if (x > 0 && x < mViewWidth && y > 0 && y < mViewHeight) {
                    params.add(mPumpSmaller);
                } else {
                    params.add(mPumpCancel);
                }
                // Starts the waiting thread, which forwards the view and the chosen animation to
                // MyHandler once the press animation ends.
                mBiggerDetector.start(params);

                v.removeCallbacks(mRunnable);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float curX = event.getX();
                float curY = event.getY();
                if (curX > 0 && curX < mViewWidth && curY > 0 && curY < mViewHeight) {
                } else {
                    // Moving out only marks the touch cancelled, which stops the long-press
                    // callback; the view stays scaled, and the release position alone decides
                    // between finish and cancel.
                    mIsCancel = true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mIsCancel = true;
                // A cancelled gesture restores the size at once, with no wait on the press
                // animation and no onPumpFinish; the long-press runnable stays posted but does
                // nothing because mIsCancel is set.
                v.startAnimation(mPumpCancel);
            }
            default:
                break;
        }

        // Returning true consumes the events and keeps them from the view's own click handling;
        // the default false lets them through.
        return mInterceptTouch;
    }

    private void init(View v) {
        if (!mInited) {
            mViewWidth = v.getWidth();
            mViewHeight = v.getHeight();

            // The pivots are the view's centre in pixels; with the default 0.98 scale, a
            // 200-pixel-wide view shrinks to 196 pixels, 2 on each side.
            mPumpBigger = new ScaleAnimation(1.0f, mToScale, 1.0f, mToScale, v.getWidth() / 2, v.getHeight() / 2);

            mPumpSmaller = new ScaleAnimation(mToScale, 1.0f, mToScale, 1.0f, v.getWidth() / 2, v.getHeight() / 2);
            // fillAfter keeps the shrunken size after the press animation ends, until a release
            // animation replaces it.
            mPumpBigger.setFillAfter(true);
            mPumpSmaller.setFillAfter(false);

            mPumpBigger.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    mBiggerPlaying = false;
                }
            });

            mPumpSmaller.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    if (!mLongTouch) {
                        onPumpFinish();
                    }
                }
            });

            // 超过区域 恢复
            mPumpCancel = new ScaleAnimation(mToScale, 1.0f, mToScale, 1.0f, v.getWidth() / 2, v.getHeight() / 2);
            mPumpCancel.setFillAfter(false);

            // All three animations share one duration, 150 ms unless a constructor gave another.
            mPumpBigger.setDuration(mDuration);
            mPumpSmaller.setDuration(mDuration);
            mPumpCancel.setDuration(mDuration);

            // Only the inside-release animation takes the custom interpolator; the press and
            // cancel animations keep the default.
            if (mInterpolator != null) {
                mPumpSmaller.setInterpolator(mInterpolator);
            }
        }
    }
}
