/*
 * Paints a checkbox as a pill-shaped track with a white round thumb, at the left when unchecked
 * and at the right when checked. The checked state itself still comes from the CheckBox.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * On/off switch: a CheckBox drawn as a rounded track with a round thumb, green when checked.
 */
public class SwitchButton extends CheckBox {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Dropping the button image and the background leaves only what onDraw paints.
		setButtonDrawable(null);
		setBackgroundDrawable(null);
		// The minimum size is given in dp: at density 2 it is 102 by 62 pixels.
		setMinimumWidth((int) (51 * getResources().getDisplayMetrics().density));
		setMinimumHeight((int) (31 * getResources().getDisplayMetrics().density));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2;
		mRect.set(0, 0, w, h);
		mPaint.setColor(isChecked() ? 0xff3dcc79 : 0xffdddddd);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(0xffffffff);
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 2, mPaint);
	}
}
