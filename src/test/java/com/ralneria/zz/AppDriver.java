package com.ralneria.zz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneria.zz.activity.RouterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Drives the app's own screens under Robolectric against the stand-in server (stubs/backend):
 * launches as Android's launcher does and follows every screen the app itself starts.
 */
public final class AppDriver {
	private static BackendServer server;
	private Activity top;

	/** Starts the stand-in server once and points the app's one setting (zz.server) at it. */
	public static BackendServer server() {
		if (server == null) {
			try {
				server = BackendServer.start(0);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			System.setProperty("zz.server", server.url());
		}
		return server;
	}

	public static AppDriver launch() {
		server();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), RouterActivity.class.getName());
		AppDriver d = new AppDriver();
		d.top = Robolectric.buildActivity(RouterActivity.class, launcher).setup().get();
		return d;
	}

	public static AppDriver open(Class<? extends Activity> screen, Intent intent) {
		server();
		AppDriver d = new AppDriver();
		d.top = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
		return d;
	}

	public Activity top() {
		return top;
	}

	/** Lets the app run for the given time (its own timers and the server's answers), opening what it starts. */
	@SuppressWarnings("unchecked")
	public Activity run(long millis) {
		for (long t = 0; t < millis; t += 50) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				try {
					Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
					ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, next);
					top = ctl.setup().get();
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return top;
	}

	/** Runs until the top screen is of the given class, at most the given time. */
	public Activity runUntil(Class<? extends Activity> screen, long millis) {
		for (long t = 0; t < millis && !screen.isInstance(top); t += 100) {
			run(100);
		}
		return top;
	}

	/** The texts of the visible text views of the top screen, in layout order. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		collect(top.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence s = ((TextView) v).getText();
			if (s != null && s.toString().trim().length() > 0) {
				out.add(s.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	public <T extends View> T view(int id) {
		return top.findViewById(id);
	}

	/** Clicks a view of the top screen by id and lets the app answer. */
	public AppDriver click(int id) {
		view(id).performClick();
		run(300);
		return this;
	}

	/** Types into a text field of the top screen. */
	public AppDriver type(int id, String text) {
		((TextView) view(id)).setText(text);
		return this;
	}

	/** Draws the top screen into a PNG. */
	public File savePng(File file) throws Exception {
		View root = top.getWindow().getDecorView();
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
