/*
 * A ScrollView with a top panel and a content panel stacked above each other, where pulling down
 * at the top reveals the top panel and releasing animates it fully open or closed. The first
 * layout measures the top panel's height into range, scrolls past it so the layout starts closed,
 * and blurs a snapshot of the tool view on a worker thread; the handler then shows the result
 * behind the content. Touch handling stretches the view while it is pulled, and open(), close()
 * and reset() drive scrollY through an animator that calls setT. onScrollChanged feeds every
 * position at or above range to animateScroll, which moves the panels and the refresh view.
 */
package com.ralneria.zz.fragment.checkin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.ralneria.zz.R;
import com.ralneria.zz.localstore.StaticDataStore;
import com.ralneria.zz.util.Blur;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.view.TimeRefreshView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class RecordPullLayout extends ScrollView {

	/**
	 * Y of the last touch taken as the pull origin, set on ACTION_DOWN and moved along while the
	 * view is still scrolled away from 0.
	 */
	private float lastY = -1;
	/**
	 * Pull distance since lastY, recorded only while scrollY is 0; 0 means the release was not a
	 * pull, which picks toggle() over reset().
	 */
	private float detalY = -1;
	/**
	 * The one animator for reset, open and close; each of them does nothing while it is still
	 * running.
	 */
	private ObjectAnimator oa;
	/**
	 * Starts as null, which isOpen() treats the same as Close.
	 */
	private Status status;
	private int tvHeight;
	private View rl_top;
	private View ll_content;
	/**
	 * While true, onScrollChanged follows each position through animateScroll instead of snapping
	 * to 0 or range.
	 */
	private boolean isTouchOrRunning;
	private boolean isActionCancel;
	public enum Status {
		Open, Close
	}

	/**
	 * Height of the top panel in pixels, which is also the scrollY of the closed state.
	 */
	private int range;
	private boolean isCanClose = true;
	private View mImView;
	private TimeRefreshView mEyeView;

    private static final int MSG_FASTBLUR_SUCC = 0x8001;

	private View mToolView;
	private Bitmap newImg = null;

    /**
     * Result of the last mEyeView.setRadius call; toggle() reads it to decide whether a release
     * from the closed state opens.
     */
    private boolean openFlag = false;

    public RecordPullLayout(Context context) {
		super(context);
	}

	public RecordPullLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecordPullLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	
		this.setVerticalScrollBarEnabled(false);
		rl_top = findViewById(R.id.rl_top);
		ll_content = findViewById(R.id.fl_bottom);
		mImView = findViewById(R.id.rl_iv_bg);
		mEyeView = (TimeRefreshView) findViewById(R.id.ev_refresh);
		mToolView = findViewById(R.id.fragment_content);

		// Both panels get the same fixed height, so range comes out equal to this value once the
		// top panel is laid out.
		int height = Tool
				.dip2px(567);
		rl_top.getLayoutParams().height = height;
		ll_content.getLayoutParams().height = height;

		ViewTreeObserver vto = rl_top.getViewTreeObserver();

		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// While the top panel is hidden the listener stays registered, so range is
				// measured on the first layout after it becomes visible.
				if (rl_top.getVisibility() == View.GONE) {
					return;
				}
				rl_top.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				range = rl_top.getHeight();

				RecordPullLayout.this.scrollTo(0, range);

				// Render the tool view off-screen so its drawing cache can be blurred
				mToolView.setDrawingCacheEnabled(true);
				// Unspecified specs let the tool view take its full natural size, because it is
				// drawn while it may not be on screen.
				mToolView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				mToolView.layout(0, 0, mToolView.getMeasuredWidth(), mToolView.getMeasuredHeight());
				mToolView.buildDrawingCache();
	
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							fastBlurToolView();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});

		// The content panel takes every touch that lands on it, so it becomes the target of the
		// gesture and nothing behind it gets those events.
		ll_content.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Runs on the worker thread and holds this object's lock, so two calls never share the drawing
	 * cache. The snapshot is centered horizontally on a canvas the size of the top panel and
	 * covered with a translucent layer of the same background color. It is blurred only when the
	 * stored flag is false; the flag stays true during the blur and goes back to false after it.
	 * The message is sent whether or not a blur happened, and the handler checks newImg.
	 */
	private void fastBlurToolView(){
        synchronized (this) {
            Bitmap bmp = mToolView.getDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(rl_top.getWidth(), rl_top.getHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.rgb(246, 246, 248));
            if (bmp != null) {
                canvas.drawBitmap(bmp, (bitmap.getWidth() - bmp.getWidth()) / 2, 0, null);

                canvas.drawARGB(215, 246, 246, 248);
                if (!StaticDataStore.getHasShowPullTool()) {
                    StaticDataStore.setHasShowPullTool(true);
                    newImg = Blur.fastblur(getContext(), bitmap, 23);
                    StaticDataStore.setHasShowPullTool(false);
                }
                Message msg = new Message();
                msg.what = MSG_FASTBLUR_SUCC;
                handler.sendMessage(msg);

                // The cache belongs to the tool view, so it is released through the view on the UI thread.
                mToolView.post(new Runnable() {
                    @Override
                    public void run() {
                        mToolView.setDrawingCacheEnabled(false);
                    }
                });

            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
	}

	/**
	 * Created when the view is built, so handleMessage runs on that thread and can touch the views
	 * the worker thread must not.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_FASTBLUR_SUCC){
				if (newImg != null) {
					ImageView imageView = (ImageView) findViewById(R.id.iv_bg);
					imageView.setImageBitmap(newImg);
					// Fades the content panel to 0.84 and holds it there, then lowers its
					// background alpha to 210 of 255 so the blurred image shows through.
					Animation alphaAnim = new AlphaAnimation(1f, 0.84f);
					alphaAnim.setDuration(200);
					alphaAnim.setFillAfter(true);
					alphaAnim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							ll_content.getBackground().setAlpha(210);
						}
					});
					ll_content.startAnimation(alphaAnim);
				}
			}
		}
	};
	
	/**
	 * ACTION_DOWN ends any earlier cancel and records the starting Y; the scrolling decision
	 * itself stays with ScrollView.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isActionCancel = false;
			isTouchOrRunning = true;
			lastY = event.getY();
			break;

		default:
			break;
		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// A touch that lands during an animation is changed into ACTION_UP and the rest of that
		// gesture is ignored until the next ACTION_DOWN.
		if (oa != null && oa.isRunning()) {
			ev.setAction(MotionEvent.ACTION_UP);
			isActionCancel = true;
		}

		if (isActionCancel && ev.getAction() != MotionEvent.ACTION_DOWN) {
			return false;
		}
		// A secondary pointer while the top panel is partly visible ends the gesture the same way.
		if (ev.getActionIndex() != 0 && this.getScrollY() < this.range) {
			ev.setAction(MotionEvent.ACTION_UP);
			isActionCancel = true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			isTouchOrRunning = true;
			if (rl_top.getVisibility() == View.GONE) {
				break;
			}
			if (isCanClose) {
				// Away from scrollY 0 the move is ordinary scrolling; the pull origin follows the
				// finger so a later pull starts from where the top was reached.
				if (getScrollY() != 0) {
					detalY = 0;
					lastY = ev.getY();
					break;
				}

				detalY = ev.getY() - lastY;
				if (detalY > 0) {
					// Pulling down makes the view overscroll to a negative scrollY at a fifth of
					// the finger distance: a 100px pull gives scrollY -20.
					scrollTo(0, (int) -detalY / 5);
					return true;
				}
			}else {
				return false;
			}

			break;
		case MotionEvent.ACTION_UP:
			isTouchOrRunning = false;
			// A release while any of the top panel is visible is consumed here: a pull springs
			// back through reset(), anything else is settled by toggle().
			if (getScrollY() < range) {
				if (detalY != 0) {
					reset();
				} else {
					toggle();
				}
				return true;
			}

			break;
		}
		return super.onTouchEvent(ev);

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Settles a fling that stops inside the top panel: outside a touch or animation it snaps
		// to range when closed and to 0 when open.
		if (t <= range) {
			if (isTouchOrRunning || t == range) {
				animateScroll(t);
			} else if (!isOpen()) {
				scrollTo(0, range);
			} else {
				scrollTo(0, 0);
			}
		}
	}

	/**
	 * Setter for the "t" property that the ObjectAnimators in reset, open and close drive, so
	 * renaming it stops those animations.
	 */
	public void setT(int t) {
		scrollTo(0, t);
	}

	/**
	 * Keeps the top panel in place on screen by moving it down by t, lifts the refresh view and
	 * sets its radius from how much of the top panel is visible. The lift is -t/2 minus 5dp,
	 * limited to at most -150dp: with t of 100 and a density of 1 it is -55, which becomes -150.
	 * The radius is range minus t minus 47dp: 120 with a range of 567 and t of 400.
	 */
	private void animateScroll(int t) {
		if (rl_top.getVisibility() == View.GONE) {
			return;
		}
		float percent = (float) t / (range);

		ViewHelper.setTranslationY(rl_top, t);
		ViewHelper.setTranslationY(ll_content, tvHeight * percent);
		float mRadius = 0;
		float translationY = (-t / 2 - Tool.dip2px(5));
		float mLargeTranslationY = -Tool.dip2px(150);
		if (translationY > mLargeTranslationY){
			translationY = mLargeTranslationY;
		}
		mRadius = range - t - Tool.dip2px(47);
		ViewHelper.setTranslationY(mEyeView, translationY);
		openFlag = mEyeView.setRadius(mRadius);
        if (mRadius > 60 && onScrollViewListener != null) {
            onScrollViewListener.onScrollChanged(true);
        }
		if (isOpen()) {
			if (mEyeView.isShown()){
				mEyeView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * When open, a release that has scrolled more than a fifth of range closes (113px of 567), and
	 * a smaller one springs back open. When closed, it opens only if the last setRadius call
	 * returned true.
	 */
	public void toggle() {
		boolean isClose = false;
		if (isOpen()) {
			isClose = this.getScrollY() > range / 5;
			if (isClose) {
				close();
			} else
				open();
		} else {
			if (!openFlag){
				close();
			} else
				open();
		}
	}

	public boolean isOpen() {
		return status == Status.Open;
	}

	/**
	 * Brings the stretched view back from its overscroll at -detalY/5 to scrollY 0 in 150ms.
	 */
	private void reset() {
		if (rl_top.getVisibility() == View.GONE) {
			return;
		}
		if (oa == null || !oa.isRunning()) {
			oa = ObjectAnimator.ofInt(this, "t", (int)-detalY / 5, 0);
			oa.setDuration(150);
			oa.start();
		}
	}

	public void close() {
		if (rl_top.getVisibility() == View.GONE) {
			return;
		}
		if (oa == null || !oa.isRunning()) {
			// Moves at a steady speed from the current position to range in 250ms; the state
			// becomes Close only when it ends.
			oa = ObjectAnimator.ofInt(this, "t", getScrollY(), range);
			oa.setInterpolator(new LinearInterpolator());
			oa.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator arg0) {
					isTouchOrRunning = true;
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					isTouchOrRunning = false;
					status = Status.Close;
					mEyeView.setVisibility(View.VISIBLE);
	                if (onAnimationEndListener != null){
	                    onAnimationEndListener.onAnimationEnd(false);
	                }
				}

				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
			oa.setDuration(250);
			oa.start();
			mImView.setVisibility(View.VISIBLE);
		}
	}

	public void open() {
		if (rl_top.getVisibility() == View.GONE) {
			return;
		}
		if (oa == null || !oa.isRunning()) {
			// Overshoots past the top before settling at 0: from scrollY 220 it goes to -100 and
			// then to 0, over 1400ms.
			oa = ObjectAnimator.ofInt(this, "t", getScrollY(), (int) ((float)-getScrollY() / 2.2f), 0);
			oa.setInterpolator(new AccelerateInterpolator());
			oa.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator arg0) {
					isTouchOrRunning = true;
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					isTouchOrRunning = false;
					status = Status.Open;
	                if (onAnimationEndListener != null){
	                    onAnimationEndListener.onAnimationEnd(true);
	                }
	                if (mImView.isShown()){
	                    // The same fade runs on both the background image and the refresh view,
	                    // and its end hides both.
	                    AlphaAnimation alphaAnimation = new AlphaAnimation(1f,0.1f);
	                    alphaAnimation.setDuration(250);
	                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
	                        @Override
	                        public void onAnimationStart(Animation animation) {
	                        }
	                        @Override
	                        public void onAnimationEnd(Animation animation) {
	                            mImView.setVisibility(View.INVISIBLE);
	                            mEyeView.setVisibility(View.INVISIBLE);
	                        }
	                        @Override
	                        public void onAnimationRepeat(Animation animation) {
	                        }
	                    });
	                    mEyeView.startAnimation(alphaAnimation);
	                    mImView.startAnimation(alphaAnimation);
	                }
				}

				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
			oa.setDuration(1400);
			oa.start();
		}
}
    public void setOnAnimationEndListener(OnAnimationEndListener listener){
        this.onAnimationEndListener = listener;
    }
    public OnAnimationEndListener onAnimationEndListener;

    public boolean isCanClose() {
        return isCanClose;
    }

    public void setCanClose(boolean isCanClose) {
        this.isCanClose = isCanClose;
    }

    /**
     * Every gesture and animation method returns early once the top panel is GONE, so this leaves
     * only the content panel, at full height.
     */
    public void hideTopLayout() {
        rl_top.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = ll_content.getLayoutParams();
        layoutParams = ll_content.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rl_top.getLayoutParams().height = 0;

    }

    public void setOnScrollViewListener(ScrollViewListener scrollViewListener) {
        onScrollViewListener = scrollViewListener;
    }
    private ScrollViewListener onScrollViewListener;
    public static interface ScrollViewListener {

        /**
         * Called from animateScroll with true each time the radius passes 60.
         */
        void onScrollChanged(boolean isScrollRelease);

    }
    public interface OnAnimationEndListener{
        /**
         * Receives true after open() ends and false after close() ends.
         */
        void onAnimationEnd(boolean isStretch);
    }
}
