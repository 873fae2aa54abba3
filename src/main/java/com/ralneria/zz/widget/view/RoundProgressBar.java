package com.ralneria.zz.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Determinate ProgressBar drawn as a ring that fills clockwise with the percentage in its middle.
 */
public class RoundProgressBar extends ProgressBar {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public RoundProgressBar(Context context, AttributeSet attrs) {
		// No default style: the platform's one makes a ProgressBar indeterminate only.
		super(context, attrs, 0);
		setMax(100);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float stroke = getWidth() / 12f, c = getWidth() / 2f, r = c - stroke / 2;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(0xffdddddd);
		canvas.drawCircle(c, getHeight() / 2f, r, mPaint);
		mOval.set(c - r, getHeight() / 2f - r, c + r, getHeight() / 2f + r);
		mPaint.setColor(0xff3dcc79);
		canvas.drawArc(mOval, -90, 360f * getProgress() / getMax(), false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(0);
		mPaint.setTextSize(getWidth() / 4f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(getProgress() * 100 / getMax() + "%", c, getHeight() / 2f + mPaint.getTextSize() / 3, mPaint);
	}
}
