// Stand-in for MobTools' host Activity (com.mob.tools.MobUIShell): shows one FakeActivity page
// and forwards its lifecycle, key events and finish to it. Declared in the manifest.
package com.mob.tools;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.HashMap;

public class MobUIShell extends Activity {
	static final String EXTRA_PAGE = "mob_fake_activity";
	private static final HashMap<String, FakeActivity> sWaiting = new HashMap<String, FakeActivity>();
	private static int sNextKey;
	private FakeActivity mPage;

	static synchronized String register(FakeActivity page) {
		String key = String.valueOf(++sNextKey);
		sWaiting.put(key, page);
		return key;
	}

	private static synchronized FakeActivity take(String key) {
		return sWaiting.remove(key);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPage = take(getIntent().getStringExtra(EXTRA_PAGE));
		if (mPage == null) {
			super.finish();
			return;
		}
		mPage.setActivity(this);
		mPage.onCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPage != null) {
			mPage.onResume();
		}
	}

	@Override
	protected void onPause() {
		if (mPage != null) {
			mPage.onPause();
		}
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mPage != null && mPage.onKeyEvent(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		if (mPage != null) {
			if (mPage.onFinish()) {
				return;
			}
			mPage.deliverResult();
		}
		super.finish();
	}
}
