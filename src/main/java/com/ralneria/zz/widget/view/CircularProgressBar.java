package com.ralneria.zz.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ralneria.zz.R;
import com.ralneria.zz.util.Tool;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class CircularProgressBar extends View {
	/**
	 * Create a new CircularProgressBar.
	 * 
	 * @param context The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 * @param defStyle An attribute in the current theme that contains a
	 *            reference to a style resource that supplies default values for
	 *            the view. Can be 0 to not look for defaults.
	 */
	public CircularProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray a = context.obtainStyledAttributes(attrs, 
				R.styleable.CircularProgressBar,
	            defStyle, 
	            0);

		if (a != null) {
			try {
				setProgressColor(a.getColor(R.styleable.CircularProgressBar_progress_color, Color.CYAN));
				setProgressBackgroundColor(a.getColor(
						R.styleable.CircularProgressBar_progress_background_color, 
						Color.GREEN));
				setProgress(a.getFloat(R.styleable.CircularProgressBar_progress, 0));
				setMarkerProgress(a.getFloat(R.styleable.CircularProgressBar_marker_progress, 0));
				setWheelSize((int) a.getDimension(R.styleable.CircularProgressBar_wheel_size,10));
				setThumbEnabled(a.getBoolean(R.styleable.CircularProgressBar_thumb_visible, true));
				setMarkerEnabled(a.getBoolean(R.styleable.CircularProgressBar_marker_visible, true));
				setTimeTextSize(a.getDimensionPixelSize(
						R.styleable.CircularProgressBar_textSize, 
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics())));
				mGravity = a.getInt(R.styleable.CircularProgressBar_android_gravity, Gravity.CENTER);
			} finally {
				// Recycled in finally so the TypedArray is returned even if an attribute read
				// throws.
				a.recycle();
			}
		}

		// Runs after setWheelSize so the thumb size follows the XML stroke width. Later calls to
		// setWheelSize leave it unchanged.
		mThumbRadius = mCircleStrokeWidth*2;

		// Rebuilds every paint once all attributes are read. The time paint needs mTimeTextSize,
		// which setTimeTextSize stores without touching any paint, and onDraw needs the text
		// paints to exist.
		updateBackgroundColor();
		updateMarkerColor();
		updateProgressColor();
		updateTimeTextColor();
		updateHighTimeTextColor();
		mIsInitializing = false;
	}

	/**
	 * Create a new CircularProgressBar.
	 * 
	 * @param context
	 * @param attrs
	 */
	public CircularProgressBar(final Context context, final AttributeSet attrs) {
		this(context, attrs, R.attr.circularProgressBarStyle);
	}

	/**
	 * Create a new CircularProgressBar.
	 * 
	 * @param context
	 */
	public CircularProgressBar(final Context context) {
		this(context, null);
	}
	
	private static final String INSTANCE_STATE_MARKER_PROGRESS = "marker_progress";
	private static final String INSTANCE_STATE_MARKER_VISIBLE = "marker_visible";
	private static final String INSTANCE_STATE_PROGRESS = "progress";
	private static final String INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR = "progress_background_color";
	private static final String INSTANCE_STATE_PROGRESS_COLOR = "progress_color";
	private static final String INSTANCE_STATE_SAVEDSTATE = "saved_state";
	private static final String INSTANCE_STATE_THUMB_VISIBLE = "thumb_visible";
	
	private ObjectAnimator mProgressBarAnimator;
	
	private int mProgressColor;
	private int mProgressBackgroundColor;
	private float mProgress = 0.3f;
	private float mMarkerProgress = 0.0f;
	private boolean mIsThumbEnabled = true;
	private boolean mIsMarkerEnabled = false;
	
	private int mGravity = Gravity.CENTER;
	private boolean mIsInitializing = true;
	private boolean mOverrdraw = false;
	private float mThumbPosX;
	private float mThumbPosY;
	private float mTranslationOffsetX;
	private float mTranslationOffsetY;
	private Paint mBackgroundColorPaint = new Paint();
	private Paint mMarkerColorPaint;
	private Paint mProgressColorPaint;
	private Paint mThumbColorPaint = new Paint();
	private Paint mTimeTextPaint;
	private Paint mhighTimeTextPaint;

	private int mCircleStrokeWidth = 10;
	private int mThumbRadius = 20;
	private final RectF mCircleBounds = new RectF();
	private int mTimeTextSize;
	private float mRadius;
	private int mHorizontalInset = 0;
	private int mVerticalInset = 0;
	
	private int mRepeatCount = 0;
	private boolean mIsTimeCountEnabled = true;
	private int mHighestTime = 0;
	
	
	/**
	 * 在每个动画的重复点都会调用此方法
	 */
	protected void switchColor() {
		setProgressColor(mProgressColor);
	}
	
	/**
	 * Reset count of repeat.
	 */
	public void resetCount(){
		mRepeatCount = 0;
	}
	
	/**
	 * Get count of repeat.
	 */
	public int getRepeatCount(){
		return mRepeatCount;
	}
	
	public boolean isTimeCountEnabled() {
		return mIsTimeCountEnabled;
	}

	public void setmIsTimeCountEnabled(boolean mIsTimeCountEnabled) {
		this.mIsTimeCountEnabled = mIsTimeCountEnabled;
	}

	public int getTimeTextSize() {
		return mTimeTextSize;
	}

	public void setTimeTextSize(int mTimeTextSize) {
		// After construction this only changes the reduced size used past 59 repeats. The time
		// paint keeps the size it was built with.
		this.mTimeTextSize = mTimeTextSize;
	}
	
	/**
	 * synchronize with complete
	 */
	public void recycle(){
		circularComplete();
	}
	
	/**
	 * Circular start
	 */
	public void circularStart() {
		setProgress(0);
		setMarkerEnabled(true);
		setThumbEnabled(true);
		
		// Drives the "progress" property through setProgress. Each linear, endless cycle lasts
		// 60000 ms, one minute of displayed time.
		if (mProgressBarAnimator != null) {
			mProgressBarAnimator.cancel();
		}
		mProgressBarAnimator = ObjectAnimator.ofFloat(this, "progress", 0, 1.f);
		mProgressBarAnimator.setInterpolator(new LinearInterpolator());
		mProgressBarAnimator.setDuration(60000);    //设置动画完成一次的时间
		mProgressBarAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mProgressBarAnimator.setRepeatMode(ValueAnimator.RESTART);

		mProgressBarAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				// Counted before the listener is called, so the first repeat reports 1.
				mRepeatCount ++ ;
				if(onRepeatListener != null)
					onRepeatListener.onRepeat(mRepeatCount);
				
				switchColor();
			}
		});

		mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				setProgress((Float) animation.getAnimatedValue());
			}
		});

		// Runs after the listeners are attached and before start, so counting begins at zero.
		resetCount();
		
		mProgressBarAnimator.start();
	}
	
	/*
	 * recycle resources
	 */
	public float circularComplete() {
		if (mProgressBarAnimator != null) {
			mProgressBarAnimator.cancel();
			mProgressBarAnimator = null;
		}
		
		// Uses the same unit as mHighestTime, 6000 per repeat. Cancelling keeps the last progress
		// value, so 2 repeats plus 0.5 returns 15000.
		return (mRepeatCount+getProgress())*6000;
	}
	
	/**
	 * Circular restart
	 */
	public void circularRestart() {}
	
	/**
	 * reset the view
	 */
	public void circularReset() {
		setMarkerEnabled(false);
		setThumbEnabled(false);
		setProgress(0f);
		mRepeatCount = 0;
		// The marker and thumb setters do not invalidate, and setProgress(0) skips invalidate when
		// progress is already 0.
		invalidate();
	}

	/**
	 * Set the animation repeat listener
	 * 
	 */
	public interface OnRepeatListener {
		/**
		 * Run when the animation repeated
		 */
		public void onRepeat(int repeatCount);
	}

	public OnRepeatListener onRepeatListener;

	public void setOnRepeatListener(OnRepeatListener onRepeatListener) {
		this.onRepeatListener = onRepeatListener;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// All of our positions are using our internal coordinate system.
		// Instead of translating
		// them we let Canvas do the work for us.
		canvas.translate(mTranslationOffsetX, mTranslationOffsetY);

		final float progressRotation = getCurrentRotation();

		// draw the background
		if (!mOverrdraw) {
			// Starts at the top and sweeps counter-clockwise over the unfilled part. At 90 degrees
			// of progress this is -270.
			canvas.drawArc(mCircleBounds, 270, -(360 - progressRotation), false,
					mBackgroundColorPaint);
		}

		// Draw the progress or a full circle if we are overdrawing.
		canvas.drawArc(mCircleBounds, 270, mOverrdraw ? 360 : progressRotation, false,
				mProgressColorPaint);

		// draw the marker at the correct rotated position
		if (mIsMarkerEnabled) {
			canvas.save();
			// Turning the canvas back 90 degrees puts the marker at the top, where both arcs
			// start.
			canvas.rotate(-90);
			// Marker and thumb share the marker paint, with a radius of half the stroke width in
			// integer division, so 11 gives 5.
			canvas.drawCircle(mThumbPosX, mThumbPosY, mCircleStrokeWidth/2,
					mMarkerColorPaint);
			canvas.restore();
		}

		if (isThumbEnabled()) {
			canvas.save();
			// Rotates the dot to the end of the progress arc. Progress 0.25 is 90 degrees, so the
			// canvas turns by 0 and the dot stays at the right.
			canvas.rotate(progressRotation - 90);
			canvas.drawCircle(mThumbPosX, mThumbPosY, mCircleStrokeWidth/2,
					mMarkerColorPaint);
			canvas.restore();
		}
		
		if(isTimeCountEnabled()) {
			// After 59 repeats the hour field lengthens the string, so the text is shrunk by 10
			// dp. The change is made on the shared paint and stays until updateTimeTextColor
			// rebuilds it.
			if(getRepeatCount() > 59)
				mTimeTextPaint.setTextSize(mTimeTextSize-Tool.dip2px(10));
			Paint.FontMetricsInt fmi = mTimeTextPaint.getFontMetricsInt();
			// Centres the text box inside the ring bounds, then lifts it by 10 dp. fmi.top is
			// negative, so subtracting it moves down to the baseline.
			final float baseline = mCircleBounds.top + 
                            (mCircleBounds.bottom - mCircleBounds.top - fmi.bottom + fmi.top) / 2 - fmi.top - Tool.dip2px(10);
			mTimeTextPaint.setTextAlign(Paint.Align.CENTER);
			String artimeTime = getCurrentTimeString();
			canvas.drawText(artimeTime, mCircleBounds.centerX(), baseline, mTimeTextPaint);
			int cruTime = (int)(6000*(getProgress()+getRepeatCount()));
			mhighTimeTextPaint.setTextSize(Tool.dip2px(13));
			
			// mHighestTime is raised while drawing, so the record follows the running time frame
			// by frame. A frame that only equals it shows the historical label.
			if(cruTime > mHighestTime){
				mHighestTime = cruTime;
				canvas.drawText("正在创造新纪录", mCircleBounds.centerX(), baseline+Tool.dip2px(39), mhighTimeTextPaint);
				
				mhighTimeTextPaint.setTextSize(Tool.dip2px(16));
				canvas.drawText(artimeTime, mCircleBounds.centerX(), baseline+Tool.dip2px(61), mhighTimeTextPaint);
			}
			else{
				canvas.drawText("历史最高纪录", mCircleBounds.centerX(), baseline+Tool.dip2px(39), mhighTimeTextPaint);
				
				mhighTimeTextPaint.setTextSize(Tool.dip2px(16));
				canvas.drawText(getHighestTimeString(), mCircleBounds.centerX(), baseline+Tool.dip2px(61), mhighTimeTextPaint);
			}
				
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		final int height = getDefaultSize(getSuggestedMinimumHeight()
				+ getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		final int width = getDefaultSize(getSuggestedMinimumWidth()
				+ getPaddingLeft() + getPaddingRight(), widthMeasureSpec);

		int min;
		// A spec of 0 is UNSPECIFIED with size 0. The other axis alone sets the square side, and
		// there is no leftover space to place.
		if (heightMeasureSpec == 0) {
			min = width;
			computeInsets(0, 0);
		} else if (widthMeasureSpec == 0) {
			min = height;
			computeInsets(0, 0);
		} else {
			// The view is always square on the shorter side. The leftover width or height becomes
			// an inset chosen by gravity.
			final int max = Math.min(width, height);
			min = max;
			final int horizontalInset = width - min;
			final int verticalInset = height - min;
			computeInsets(horizontalInset, verticalInset);
		}

		setMeasuredDimension(min, min);

		final float halfWidth = min * 0.5f;
		float drawedWith;
		if (isThumbEnabled()) {
			// Leaves room for the thumb. mThumbRadius stays at twice the stroke width fixed in the
			// constructor, so a stroke of 10 reserves about 16.67 px. A 300 px side then gives a
			// radius of about 132.83.
			drawedWith = mThumbRadius * 0.83333333333333333333333333333333f;
		} else if (isMarkerEnabled()) {
			drawedWith = mCircleStrokeWidth * 1.4f;
		} else {
			// Make sure we have a little space for AA?
			drawedWith = mCircleStrokeWidth / 2.0f;
		}

		mRadius = halfWidth - drawedWith - 0.5f;

		mCircleBounds.set(-mRadius, -mRadius, mRadius, mRadius);

		// Calculate the position for the thumb
		mThumbPosX = (float) (mRadius * Math.cos(0));
		mThumbPosY = (float) (mRadius * Math.sin(0));

		// Use the translation feature of Canvas instead of
		// translating all our positions
		// in onDraw(Canvas).
		mTranslationOffsetX = halfWidth + mHorizontalInset;
		mTranslationOffsetY = halfWidth + mVerticalInset;
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state) {
		// Anything other than our Bundle belongs to the superclass.
		if (!(state instanceof Bundle)) {
			super.onRestoreInstanceState(state);
			return;
		}

		final Bundle bundle = (Bundle) state;
		setProgress(bundle.getFloat(INSTANCE_STATE_PROGRESS));
		// setMarkerProgress forces the marker on. The saved visibility flag must be applied after
		// it, as it is below.
		setMarkerProgress(bundle.getFloat(INSTANCE_STATE_MARKER_PROGRESS));

		final int colorPrgess = bundle
				.getInt(INSTANCE_STATE_PROGRESS_COLOR);
		if (colorPrgess != mProgressColor) {
			mProgressColor = colorPrgess;
			updateProgressColor();
		}

		final int colorBackground = bundle
				.getInt(INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR);
		if (colorBackground != mProgressBackgroundColor) {
			mProgressBackgroundColor = colorBackground;
			updateBackgroundColor();
		}

		mIsThumbEnabled = bundle.getBoolean(INSTANCE_STATE_THUMB_VISIBLE);
		mIsMarkerEnabled = bundle.getBoolean(INSTANCE_STATE_MARKER_VISIBLE);
		// Only the bundled fields survive. The repeat count, the highest time and a running
		// animation are not stored.
		super.onRestoreInstanceState(bundle
				.getParcelable(INSTANCE_STATE_SAVEDSTATE));
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Bundle bundle = new Bundle();
		bundle.putParcelable(INSTANCE_STATE_SAVEDSTATE, super.onSaveInstanceState());
		bundle.putFloat(INSTANCE_STATE_PROGRESS, mProgress);
		bundle.putFloat(INSTANCE_STATE_MARKER_PROGRESS, mMarkerProgress);
		bundle.putInt(INSTANCE_STATE_PROGRESS_COLOR, mProgressColor);
		bundle.putInt(INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR,mProgressBackgroundColor);
		bundle.putBoolean(INSTANCE_STATE_THUMB_VISIBLE, mIsThumbEnabled);
		bundle.putBoolean(INSTANCE_STATE_MARKER_VISIBLE, mIsMarkerEnabled);
		return bundle;
	}

	/**
	 * @return the width of the ring.
	 */
	public int getCircleStrokeWidth() {
		return mCircleStrokeWidth;
	}

	/**
	 * @return the current marker progress expressed from 0.0f to 1.0f.
	 */
	public float getMarkerProgress() {
		return mMarkerProgress;
	}

	/**
	 * @return the current progress expressed from 0.0f to 1.0f.
	 */
	public float getProgress() {
		return mProgress;
	}

	/**
	 * @return the color of the progress ring.
	 */
	public int getProgressColor() {
		return mProgressColor;
	}

	/**
	 * @return true if the marker should be drawn.
	 */
	public boolean isMarkerEnabled() {
		return mIsMarkerEnabled;
	}

	/**
	 * @return true if the thumb should be drawn.
	 */
	public boolean isThumbEnabled() {
		return mIsThumbEnabled;
	}

	/**
	 * Sets the visibility state of the marker.
	 * 
	 * @param enabled True if marker should be drawn.
	 */
	public void setMarkerEnabled(final boolean enabled) {
		// Neither this nor setThumbEnabled requests layout. The ring radius depends on both and is
		// only recomputed on the next measure.
		mIsMarkerEnabled = enabled;
	}

	/**
	 * Set the marker progress to a specific value
	 */
	public void setMarkerProgress(final float progress) {
		// Setting a marker progress always makes the marker visible.
		mIsMarkerEnabled = true;
		mMarkerProgress = progress;
	}

	/**
	 * Set the progress to a specific value
	 */
	public void setProgress(final float progress) {
		// An unchanged value returns before overdraw is recomputed and without invalidating.
		if (progress == mProgress) {
			return;
		}

		// Exactly 1 is kept as a full ring without overdraw. Larger values set overdraw and keep
		// only the fraction: 1.25 stores 0.25 and draws a full progress circle with no background
		// arc.
		if (progress == 1) {
			mOverrdraw = false;
			mProgress = 1f;
		} else {
			mOverrdraw = progress >= 1;
			mProgress = progress % 1.0f;
		}
		
		// During construction only the field is set. The constructor's own paint rebuilds
		// invalidate afterwards.
		if (!mIsInitializing) {
			invalidate();
		}
	}

	/**
	 * Sets the background color
	 * 
	 * @param color
	 */
	public void setProgressBackgroundColor(final int color) {
		mProgressBackgroundColor = color;
		updateMarkerColor();
		updateBackgroundColor();
	}

	/**
	 * Sets the progress color and the color of the highlighted dot
	 * 
	 * @param color
	 */
	public void setProgressColor(final int color) {
		mProgressColor = color;
		updateMarkerColor();
		updateProgressColor();
	}

	/**
	 * Set the visibility state of the thumb.
	 * 
	 * @param enabled True if thumb should be drawn.
	 */
	public void setThumbEnabled(final boolean enabled) {
		mIsThumbEnabled = enabled;
	}

	/**
	 * sets the size of the progress ring.
	 * 
	 * @param dimension
	 */
	public void setWheelSize(final int dimension) {
		mCircleStrokeWidth = dimension;
		updateBackgroundColor();
		updateMarkerColor();
		updateProgressColor();
	}

	@SuppressLint("NewApi")
    private void computeInsets(int dx, int dy) {
		int layoutDirection = mGravity;
		if(Build.VERSION.SDK_INT >= 16)
			layoutDirection = Gravity.getAbsoluteGravity(mGravity, getLayoutDirection());
		switch (layoutDirection & Gravity.HORIZONTAL_GRAVITY_MASK) {
		case Gravity.LEFT:
			mHorizontalInset = 0;
			break;
		case Gravity.RIGHT:
			mHorizontalInset = dx;
			break;
		case Gravity.CENTER_HORIZONTAL:
		default:
			mHorizontalInset = dx / 2;
			break;
		}
		switch (mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
		case Gravity.TOP:
			mVerticalInset = 0;
			break;
		case Gravity.BOTTOM:
			mVerticalInset = dy;
			break;
		case Gravity.CENTER_VERTICAL:
		default:
			mVerticalInset = dy / 2;
			break;
		}
	}

	/**
	 * @return the current rotation on the ring expressed from 0 to 360 degress.
	 */
	private float getCurrentRotation() {
		// Maps progress 0 to 1 onto 0 to 360 degrees, so 0.25 gives 90.
		return 360 * mProgress;
	}

	/**
	 * Update the background color of the circle
	 */
	private void updateBackgroundColor() {
		mBackgroundColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBackgroundColorPaint.setColor(mProgressBackgroundColor);
		mBackgroundColorPaint.setStyle(Paint.Style.STROKE);
		mBackgroundColorPaint.setStrokeWidth(mCircleStrokeWidth);
		invalidate();
	}

	/**
	 * Initialize the {@link Paint} object used to draw the small marker
	 * "thumb" within the progress circle.
	 */
	private void updateMarkerColor() {
		mMarkerColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMarkerColorPaint.setColor(mProgressColor);
		mMarkerColorPaint.setStyle(Paint.Style.FILL);
		invalidate();
	}

	/**
	 * Initialize the {@link Paint} object used to draw the small marker time
	 * text within the progress circle.
	 */
	private void updateTimeTextColor() {
		mTimeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTimeTextPaint.setColor(Color.BLACK);
		mTimeTextPaint.setAntiAlias(true);
		mTimeTextPaint.setTextSize(mTimeTextSize);
		mTimeTextPaint.setTextScaleX(1.1f);
        mTimeTextPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/MyriadPro-Cond.otf"));
		invalidate();
	}
	
	/**
	 * Initialize the {@link Paint} object used to draw the small marker high time text within the progress circle.
	 */
	private void updateHighTimeTextColor() {
		mhighTimeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mhighTimeTextPaint.setColor(Color.rgb(148, 151, 153));
		mhighTimeTextPaint.setTextSize(Tool.dip2px(13));
		mhighTimeTextPaint.setTextAlign(Paint.Align.CENTER);
		mhighTimeTextPaint.setAntiAlias(true);
		
		invalidate();
	}

	/**
	 * Initialize the {@link Paint} objects used to draw the progress color and
	 * the thumb.
	 */
	private void updateProgressColor() {
		mProgressColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mProgressColorPaint.setColor(mProgressColor);
		mProgressColorPaint.setStyle(Paint.Style.STROKE);
		mProgressColorPaint.setStrokeWidth(mCircleStrokeWidth);
		mThumbColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mThumbColorPaint.setColor(mProgressColor);
		mThumbColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mThumbColorPaint.setStrokeWidth(mCircleStrokeWidth);
		invalidate();
	}
	
	/**
	 * Get the highest time
	 * 
	 */
	public int getHighestTime() {
		return mHighestTime;
	}
	
	/**
	 * Get the Highest Time string
	 * 
	 */
	public String getHighestTimeString() {
		int miliSecond = mHighestTime%6000;
		int secord = mHighestTime/6000;
		// Minutes past an hour gain an hour field prefixed by a single "0". With 6000 units per
		// minute, mHighestTime 7350 gives miliSecond 1350 and secord 1, so "01:13.50".
		return (secord/60>0?"0"+secord/60+":":"")+(secord%60>9?secord%60:"0"+secord%60)+":"+(miliSecond/100>9?miliSecond/100:"0"+miliSecond/100)+"."+(miliSecond%100>9?miliSecond%100:"0"+miliSecond%100);
	}
	
	/**
	 * Get the Current Time string 
	 */
	public String getCurrentTimeString() {
		// One animation cycle is one minute, so progress 0.5 is 3000 hundredths of a second and
		// the repeat count is whole minutes. Progress 0.5 after 61 repeats reads "01:01:30.00".
		int miliSecond = (int)(6000*getProgress());
		int secord = getRepeatCount();
		return (secord/60>0?"0"+secord/60+":":"")+(secord%60>9?secord%60:"0"+secord%60)+":"+(miliSecond/100>9?miliSecond/100:"0"+miliSecond/100)+"."+(miliSecond%100>9?miliSecond%100:"0"+miliSecond%100);
	}
	
	/**
	 * Set the highest time
	 */
	public void setHighestTime(int HighestTime) {
		this.mHighestTime = HighestTime;
	}
}
