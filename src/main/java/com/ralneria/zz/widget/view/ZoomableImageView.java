/*
 * Shows a bitmap through a matrix built from two parts: a base that fits and centres it, and a
 * user part that pinches, double taps and drags change. Every change goes through applyMatrix,
 * which puts the base first and the user part after it. The zoom level is read from the user part
 * alone, so 1 means fitted. Pinching keeps it between zoomMinDefault and 4. A new bitmap or a
 * changed layout refits the base, and a new bitmap also drops the user's zoom and pan.
 */
package com.ralneria.zz.widget.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its bitmap in the middle and lets the user pinch or double-tap to zoom and
 * drag to pan. A single tap and a long press are reported to listeners.
 */
public class ZoomableImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	/**
	 * A scratch array for reading the user matrix, reused so getScale allocates nothing.
	 */
	private final float[] mValues = new float[9];
	private Bitmap mBitmap;
	private float mBaseScale = 1f;
	private OnImageTouchedListener mOnImageTouchedListener;
	private OnImageLongTouchedListener mOnImageLongTouchedListener;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the new zoom, then applies only the step to it around the fingers' focus.
				// At 3.5 with factor 1.5, the wanted 5.25 becomes 4, so the step is 4/3.5.
				float scale = Math.max(zoomMinDefault(), Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
				postScale(scale / getScale(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mOnImageTouchedListener != null) {
					mOnImageTouchedListener.onImageTouched();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Toggles the zoom: above fitted it goes back to fitted, otherwise it goes to
				// twice fitted.
				zoomTo(getScale() > 1f ? 1f : 2f);
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mOnImageLongTouchedListener != null) {
					mOnImageLongTouchedListener.onImageLongTouched();
				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (getScale() > 1f) {
					// The detector reports how far the content scrolled, which is opposite to the
					// finger, so the sign is flipped to move the image with the finger. Panning
					// happens only when zoomed in past fitted.
					mSuppMatrix.postTranslate(-dx, -dy);
					applyMatrix();
				}
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mBitmap = bm;
		mSuppMatrix.reset();
		fitBase();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fitBase();
		}
	}

	/** Base matrix: the bitmap scaled to fit the view and centred in it. */
	private void fitBase() {
		// Before the first layout the width is 0; onLayout calls this again once the size is
		// known.
		if (mBitmap == null || getWidth() == 0) {
			return;
		}
		float w = mBitmap.getWidth(), h = mBitmap.getHeight();
		mBaseScale = Math.min(getWidth() / w, getHeight() / h);
		mBaseMatrix.reset();
		mBaseMatrix.postScale(mBaseScale, mBaseScale);
		// Example: a 200 by 100 bitmap in a 400 by 400 view scales by min(2, 4) = 2 to 400 by 200,
		// then moves down by (400 - 200) / 2 = 100.
		mBaseMatrix.postTranslate((getWidth() - w * mBaseScale) / 2, (getHeight() - h * mBaseScale) / 2);
		applyMatrix();
	}

	private void applyMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDisplayMatrix);
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private void postScale(float factor, float px, float py) {
		mSuppMatrix.postScale(factor, factor, px, py);
		applyMatrix();
	}

	/** The smallest zoom: the bitmap at its own pixel size when it is smaller than the view, else fitted. */
	public float zoomMinDefault() {
		// A bitmap enlarged to fit with base 2 may shrink to 0.5, which is its own pixel size.
		return mBaseScale > 1f ? 1f / mBaseScale : 1f;
	}

	/** Zooms to the given scale (1 = fitted) around the view centre. */
	public void zoomTo(float scale) {
		postScale(scale / getScale(), getWidth() / 2f, getHeight() / 2f);
	}

	/** Zooms by rate (below 1 zooms out) with a short animation. */
	public void zoomIn(float rate) {
		ValueAnimator animator = ValueAnimator.ofFloat(getScale(), getScale() * rate);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				zoomTo((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always consumes the stream, so both detectors see every event up to the last lift.
		return true;
	}

	public void setOnImageTouchedListener(OnImageTouchedListener listener) {
		mOnImageTouchedListener = listener;
	}

	public void setOnImageLongTouchedListener(OnImageLongTouchedListener listener) {
		mOnImageLongTouchedListener = listener;
	}

	public interface OnImageTouchedListener {
		void onImageTouched();
	}

	public interface OnImageLongTouchedListener {
		void onImageLongTouched();
	}
}
