/*
 * Animates three trailing dots by swapping the TextView's text for a spanned copy every PERIOD ms.
 * appendJumpingDots saves the current text and must run before build. build posts the first step,
 * and each step posts the next on the view's handler. stopJumping removes the pending step and
 * shows all three dots.
 */
package com.ralneria.zz.events.fightingactivity.widget;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * 在 TextView 文字后面加上跳动的“...”，直到 stopJumping()
 * 用法：JumpingBeans.with(textView).appendJumpingDots().build()
 */
public final class JumpingBeans {
	private static final int DOTS = 3;
	private static final long PERIOD = 300;

	private final TextView mTextView;
	private CharSequence mText;
	private int mShown;

	private final Runnable mJump = new Runnable() {
		@Override
		public void run() {
			// mShown cycles 0, 1, 2, 3, 0, because (3 + 1) % 4 = 0. A full cycle is four steps of
			// 300 ms.
			mShown = (mShown + 1) % (DOTS + 1);
			showDots(mShown);
			mTextView.postDelayed(this, PERIOD);
		}
	};

	private JumpingBeans(TextView textView) {
		mTextView = textView;
	}

	public static JumpingBeans with(TextView textView) {
		return new JumpingBeans(textView);
	}

	public JumpingBeans appendJumpingDots() {
		mText = mTextView.getText();
		showDots(0);
		return this;
	}

	public JumpingBeans build() {
		mTextView.postDelayed(mJump, PERIOD);
		return this;
	}

	public void stopJumping() {
		// The pending step is removed first, so it cannot overwrite the final text with all three
		// dots.
		mTextView.removeCallbacks(mJump);
		showDots(DOTS);
	}

	/** 始终带三个点，未显示的点透明，文字宽度不变 */
	private void showDots(int shown) {
		SpannableString text = new SpannableString(mText + "...");
		// The span makes every dot from index shown onward transparent. With "Loading" (7
		// characters) and shown 1, it covers 8..10 of "Loading...", so one dot is visible.
		text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), mText.length() + shown, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextView.setText(text);
	}
}
