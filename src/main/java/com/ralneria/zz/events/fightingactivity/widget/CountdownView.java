/*
 * Shows a countdown that continues across detach and reattach. start records the end time on the
 * elapsedRealtime clock, and a CountDownTimer redraws the text every second. When the view is
 * reattached, the timer restarts from the time still left. onFinish draws zero and then calls the
 * end listener.
 */
package com.ralneria.zz.events.fightingactivity.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时文本：start(毫秒) 后每秒显示剩余时间（[天]时:分:秒），到 0 时回调 OnCountdownEndListener
 */
public class CountdownView extends TextView {
	private CountDownTimer mTimer;
	private long mEndTime;
	private OnCountdownEndListener mOnCountdownEndListener;

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 重新开始倒计时，替换之前的
	 */
	public void start(long millis) {
		if (mTimer != null) {
			mTimer.cancel();
		}
		showTime(millis);
		// elapsedRealtime is not affected by changes to the wall clock, so the remaining time
		// stays correct after the user changes the time.
		mEndTime = SystemClock.elapsedRealtime() + millis;
		mTimer = new CountDownTimer(millis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				showTime(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				// Clearing mTimer before the callback marks the countdown as over, so a later
				// reattach does not restart it.
				mTimer = null;
				showTime(0);
				if (mOnCountdownEndListener != null) {
					mOnCountdownEndListener.onEnd(CountdownView.this);
				}
			}
		}.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only a countdown still running at detach resumes; detaching cancels the timer but keeps
		// the reference. The time left is clamped at 0.
		if (mTimer != null) {
			start(Math.max(0, mEndTime - SystemClock.elapsedRealtime()));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDetachedFromWindow();
	}

	private void showTime(long millis) {
		// Rounds up to whole seconds, so 0 appears only at the end. 1500 ms shows 00:00:02.
		// 90061000 ms is 90061 s, or 1 day, 1 h, 1 min and 1 s, shown as 1天01:01:01.
		long s = (millis + 999) / 1000;
		long day = s / 86400;
		String time = String.format("%02d:%02d:%02d", s % 86400 / 3600, s % 3600 / 60, s % 60);
		setText(day > 0 ? day + "天" + time : time);
	}

	public void setOnCountdownEndListener(OnCountdownEndListener listener) {
		mOnCountdownEndListener = listener;
	}

	public interface OnCountdownEndListener {
		void onEnd(CountdownView cv);
	}
}
