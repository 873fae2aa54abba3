/*
 * Full-screen alarm activity. onCreate starts a looping alarm sound, wakes the screen, lifts the
 * keyguard, and shows the habit name and remark from the launching intent. The two buttons, back,
 * a pause after the first 400 ms and a 60-second timer all call the synchronized stopRingTone,
 * which frees the player and the wake lock. onDestroy re-enables the keyguard. The player and both
 * locks are fields shared by these callbacks and the timer threads.
 */
package com.ralneria.zz.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralneria.zz.R;

public class AlarmClockDialog extends Activity {
	public static final String EXTRA_HABIT_NAME = "extra_habit_name";
	public static final String EXTRA_REMARK = "extra_remark";
	public static final String EXTRA_BACKGROUND = "extra_background";
	private MediaPlayer mPlayer = new MediaPlayer();
	/**
	 * A background thread sets this to true 400 ms after onCreate. Until then, onPause leaves the
	 * sound playing.
	 */
	private boolean isCanStop = false;
	private PowerManager.WakeLock mWakelock;
	private KeyguardManager.KeyguardLock mKeyguardLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_alarmclock_dialog);
		getWindow().setBackgroundDrawable(null);
		// The sound starts before the wake-up calls. An exception from those calls is only
		// printed, so the alarm keeps ringing.
		playRingTone();
		try {
			wakeupScreen(AlarmClockDialog.this);
			wakeupGuardLock(AlarmClockDialog.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra(EXTRA_HABIT_NAME));
		((TextView) findViewById(R.id.remark)).setText(getIntent().getStringExtra(EXTRA_REMARK));
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopRingTone();
				// If the intent asked for it, the app's own launch intent is started before this
				// activity finishes.
				if (getIntent().getBooleanExtra(EXTRA_BACKGROUND, false)) {
					Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(
							AlarmClockDialog.this.getPackageName());
					startActivity(intent);
				}
				finish();
			}
		});
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopRingTone();
				finish();
			}
		});
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				isCanStop = true;
			}
		}).start();
		// Schedules an automatic stop after 60 seconds. The timer starts only if the player is
		// already playing at this point.
		stopRingTone(60);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false means the activity consumes no touch events itself.
		return false;
	}

	public Activity getAct() {
		return this;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		stopRingTone();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isCanStop)
			stopRingTone();
	}

	@Override
	protected void onDestroy() {
		if (mKeyguardLock != null)
			mKeyguardLock.reenableKeyguard();
		super.onDestroy();
	}

	/**
	 * Sleeps second*1000 ms on a new thread, then calls stopRingTone from that thread.
	 * stopRingTone is synchronized, so this call and a UI-thread call never run it at the same
	 * time.
	 */
	public void stopRingTone(final int second) {
		if (mPlayer != null && mPlayer.isPlaying()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(second * 1000);
						stopRingTone();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private void playRingTone() {
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

		try {
			// Falls back to the default ringtone when the alarm sound cannot be set. If both fail,
			// nothing plays.
			mPlayer.setDataSource(this, alert);
		} catch (Exception e1) {
			try {
				mPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			} catch (Exception e2) {
				e2.printStackTrace();
				return;
			}
		}

		try {
			final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// When the alarm stream volume is zero, the data source is set but nothing is started.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mPlayer.setLooping(true);
				mPlayer.prepare();
				mPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets mPlayer to null after release, so later calls skip the player. Every call still
	 * releases the wake lock, and releaseWakeLock catches the exception a repeat release throws.
	 */
	private synchronized void stopRingTone() {
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mPlayer.release();
			mPlayer = null;
		}
		releaseWakeLock();
	}

	// 唤醒屏幕（屏幕可能已经关闭）
	@SuppressLint("Wakelock")
	private void wakeupScreen(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. ON_AFTER_RELEASE
		// keeps it on briefly after release.
		mWakelock = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
				"zz_alarm");
		mWakelock.acquire();
	}

	// 绕过锁屏(屏幕已开)
	private void wakeupGuardLock(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardLock = km.newKeyguardLock("");
		mKeyguardLock.disableKeyguard();
	}

	private void releaseWakeLock() {
		try {
			mWakelock.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
