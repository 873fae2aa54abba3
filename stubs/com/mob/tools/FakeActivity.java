// Stand-in for MobTools (com.mob.tools.FakeActivity): a page that lives inside a host Activity,
// MobUIShell. show() starts the host, which hands the page its Activity and forwards its
// lifecycle, key events and finish to it.
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.HashMap;

public class FakeActivity {
	/** The host Activity, set before onCreate. */
	protected Activity activity;
	private FakeActivity mResultReceiver;
	private HashMap<String, Object> mResult;

	public void show(Context context, Intent intent) {
		Intent i = intent == null ? new Intent() : intent;
		i.setClass(context, MobUIShell.class);
		i.putExtra(MobUIShell.EXTRA_PAGE, MobUIShell.register(this));
		if (!(context instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(i);
	}

	/** Shows this page; when it finishes, resultReceiver gets what it passed to setResult. */
	public void showForResult(Context context, Intent intent, FakeActivity resultReceiver) {
		mResultReceiver = resultReceiver;
		show(context, intent);
	}

	public void setResult(HashMap<String, Object> result) {
		mResult = result;
	}

	void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Context getContext() {
		return activity;
	}

	public void startActivity(Intent intent) {
		activity.startActivity(intent);
	}

	public void finish() {
		if (activity != null) {
			activity.finish();
		}
	}

	public void runOnUIThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void runOnUIThread(Runnable r, long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
	}

	// Lifecycle hooks a page overrides; the host calls them.
	public void onCreate() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/** Called as the host finishes; true keeps it open. */
	public boolean onFinish() {
		return false;
	}

	/** Key events of the host; true consumes the event. */
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	/** Receives the result of a page shown with showForResult. */
	public void onResult(HashMap<String, Object> data) {
	}

	void deliverResult() {
		if (mResultReceiver != null) {
			mResultReceiver.onResult(mResult);
			mResultReceiver = null;
		}
	}
}
