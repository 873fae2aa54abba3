package com.ralneria.zz;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.activity.RouterActivity;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.entity.Banner;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.localstore.MyInfoStore;
import com.ralneria.zz.mine.api.AccountAPI;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.widget.view.CarouselViewPager;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import backend.BackendServer;

/**
 * Drives the app's own screens under Robolectric against the stand-in server (stubs/backend):
 * launches as Android's launcher does and follows every screen the app itself starts.
 */
public final class AppDriver {
	public static final String PASSWORD = "secret1";
	private static final java.util.Map<Long, String> ACCOUNTS = new java.util.HashMap<Long, String>();
	private static BackendServer server;
	private static android.content.Context queueOf;
	private Activity top;
	private final List<Activity> under = new ArrayList<Activity>();

	/** Starts the stand-in server once and points the app's one setting (zz.server) at it. */
	public static BackendServer server() {
		if (server == null) {
			try {
				server = BackendServer.start(0);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}
		// The property is JVM-wide but each Robolectric sandbox (e.g. a class in NATIVE graphics mode) has its own server.
		System.setProperty("zz.server", server.url());
		// Each test is a fresh process to the app (new Application, main looper emptied) but the static
		// request queue lives on: a request whose answer went with the old looper never finishes, and Volley
		// holds every later request to that address behind it. So each test gets its own queue.
		if (queueOf != RuntimeEnvironment.getApplication()) {
			queueOf = RuntimeEnvironment.getApplication();
			quietFrames();
			com.ralneria.zz.networks.RequestManager.mRequestQueue.stop();
			com.ralneria.zz.networks.RequestManager.mRequestQueue = com.android.volley.toolbox.Volley.newRequestQueue(queueOf,
					new com.ralneria.zz.networks.OkHttpStack());
		}
		return server;
	}

	/**
	 * Frames come only as the driver moves the clock (run()): an endless animation (e.g. the add-habit hint) cannot spin
	 * idleFor forever, nor may an endless nineoldandroids animator of an earlier test's screens run on in this one's looper.
	 */
	private static void quietFrames() {
		ShadowChoreographer.setPaused(true);
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
	}

	/** Ends each test as the app's process ends: requests still in flight deliver nothing into the next test. */
	public static final class Session extends org.junit.rules.ExternalResource {
		@Override
		protected void after() {
			com.ralneria.zz.networks.RequestManager.mRequestQueue.cancelAll(request -> true);
		}
	}

	public static AppDriver launch() {
		server();
		quietFrames();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), RouterActivity.class.getName());
		AppDriver d = new AppDriver();
		d.top = Robolectric.buildActivity(RouterActivity.class, launcher).setup().get();
		frame();
		return d;
	}

	public static AppDriver open(Class<? extends Activity> screen, Intent intent) {
		server();
		quietFrames();
		AppDriver d = new AppDriver();
		d.top = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
		frame();
		return d;
	}

	/**
	 * Creates and shows a screen the app started as a device does, in one main-thread message with its first
	 * frame: the server's answers and other posts wait until then (Robolectric idles between lifecycle steps).
	 */
	private static Activity start(Class<? extends Activity> c, Intent next) {
		MessageQueue queue = Looper.getMainLooper().getQueue();
		int barrier = ReflectionHelpers.callInstanceMethod(queue, "postSyncBarrier");
		try {
			Activity a = Robolectric.buildActivity(c, next).setup().get();
			frame();
			return a;
		} finally {
			ReflectionHelpers.callInstanceMethod(queue, "removeSyncBarrier", ReflectionHelpers.ClassParameter.from(int.class, barrier));
		}
	}

	/** Draws one frame (measure, layout: list rows and headers appear), as a shown screen gets at once. */
	private static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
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
					under.add(top);
					top = start(c, next);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return top;
	}

	/** After the top screen has finished, hands its result to the screen under it (as Android does) and shows that one again. */
	public Activity back() {
		Activity done = top;
		top = under.remove(under.size() - 1);
		try {
			shadowOf(top).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		} catch (NullPointerException e) {
			if (e.getMessage() == null || !e.getMessage().startsWith("No intent matches")) {
				throw e;
			}
			// started with startActivity: Android hands back no result
		}
		return run(300);
	}

	/** Runs until the condition holds (e.g. the server's answer has been shown), at most the given time; returns whether it held. */
	public boolean runUntil(java.util.function.BooleanSupplier done, long millis) {
		for (long t = 0; t < millis && !done.getAsBoolean(); t += 50) {
			run(50);
		}
		return done.getAsBoolean();
	}

	/** Runs until the top screen is of the given class, at most the given time. */
	public Activity runUntil(Class<? extends Activity> screen, long millis) {
		for (long t = 0; t < millis && !screen.isInstance(top); t += 100) {
			run(100);
		}
		return top;
	}

	/** A listener that keeps the app's answer, or the error's text ("error ..."), in out[0]. */
	public static RequestResultListener listener(final String[] out) {
		return new RequestResultListener() {
			@Override
			public void requestSuccess(String json) {
				out[0] = json;
			}

			@Override
			public void requestError(VolleyError error) {
				out[0] = "error " + error;
			}
		};
	}

	/** Waits (real time, at most 30 s) letting the main thread run in frame-sized steps of app time (a pending layout pass holds back other main-thread work until its frame). */
	public static boolean pumpUntil(java.util.function.BooleanSupplier cond) {
		for (long end = System.currentTimeMillis() + 30000; !cond.getAsBoolean() && System.currentTimeMillis() < end; ) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return cond.getAsBoolean();
	}

	/** Runs the main looper (Volley answers there) until out[0] holds an answer, at most 30 s; returns it. */
	public static String await(String[] out) {
		pumpUntil(() -> out[0] != null);
		return out[0];
	}

	/** Sends one request through the app's own API to the stand-in server and waits for its answer. */
	public static String call(Consumer<RequestResultListener> request) {
		server();
		String[] out = new String[1];
		request.accept(listener(out));
		assertNotNull("no answer", await(out));
		return out[0];
	}

	/** A step of a test, which may throw. */
	public interface Step {
		void run() throws Exception;
	}

	/** Runs the step with the app's backend out of reach (its requests meet a port nothing listens on), then points it back. */
	public static void offline(Step step) throws Exception {
		String server = System.getProperty("zz.server");
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			System.setProperty("zz.server", "http://127.0.0.1:" + s.getLocalPort());
		}
		try {
			step.run();
		} finally {
			System.setProperty("zz.server", server);
		}
	}

	/** Registers a new user (nickname made unique, password secret1) through the app's UserAPI and signs them in as RegisterPage does. */
	public static ZZUser signUp(String nickname) {
		server();
		String unique = nickname + (System.nanoTime() / 1000 % 10000000);
		String account = unique + "@test.example";
		ZZUser user = signedIn(call(l -> UserAPI.register(account, PASSWORD, unique, l, "test")));
		MyInfoStore.saveAccountAndPassword(account, PASSWORD);
		ACCOUNTS.put(user.getId(), account);
		return user;
	}

	/** The account (email) a user of signUp signs in with. */
	public static String account(ZZUser user) {
		return ACCOUNTS.get(user.getId());
	}

	/** Signs a user of signUp in again through UserAPI.login (the server's cookie) and saves them as "me", as LoginPage does. */
	public static ZZUser signIn(ZZUser user) {
		MyInfoStore.saveAccountAndPassword(account(user), PASSWORD);
		return signedIn(call(l -> UserAPI.login(account(user), PASSWORD, 0, l, "test")));
	}

	/** Tops the signed-in user's wallet up through the app's own deposit calls; the payment is set paid for this alone. */
	public static void topUp(double amount) {
		BackendServer.setPaid(true);
		try {
			String order = new JSONObject(call(l -> AccountAPI.preDeposit(amount, 170, l, "test"))).getJSONObject("data").getString("out_trade_no");
			call(l -> AccountAPI.deposit(order, 1, l, "test"));
		} catch (JSONException e) {
			throw new AssertionError(e);
		} finally {
			BackendServer.setPaid(false);
		}
	}

	/** Saves the user of the server's answer (data.user) as "me", as the login pages do (the app's IRequest kept the cookie). */
	public static ZZUser signedIn(String json) {
		try {
			JSONObject user = new JSONObject(json).getJSONObject("data").getJSONObject("user");
			ZZUser me = new ZZUser(user);
			ZZUser.saveMe(me);
			MyInfoStore.saveMeJson(user.toString());
			return me;
		} catch (JSONException e) {
			throw new AssertionError(json, e);
		}
	}

	/** The texts of the visible text views of the top screen, in layout order. */
	public List<String> texts() {
		return texts(top.getWindow().getDecorView());
	}

	/** The texts of the visible text views under the view (e.g. a dialog's window), in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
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

	/** The view with this id that is on screen (pager pages and nested pagers reuse ids), else the first one. */
	public <T extends View> T view(int id) {
		T v = shown(id);
		return v != null ? v : (T) top.getWindow().getDecorView().findViewById(id);
	}

	/** The view with this id that is on screen, or null. */
	@SuppressWarnings("unchecked")
	public <T extends View> T shown(int id) {
		List<View> found = new ArrayList<View>();
		find(top.getWindow().getDecorView(), id, found);
		for (View v : found) {
			if (v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) {
				return (T) v;
			}
		}
		return null;
	}

	private static void find(View v, int id, List<View> out) {
		if (v.getId() == id) {
			out.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			find(((ViewGroup) v).getChildAt(i), id, out);
		}
	}

	/** Clicks the view with this id that is on the top screen, as a user presses it, and lets the app answer. */
	public AppDriver click(int id) {
		View v = shown(id);
		// a view that has just been shown is pressed once it has been drawn (as press() waits)
		for (int i = 0; i < 20 && v == null; i++) {
			frame();
			v = shown(id);
		}
		assertNotNull("no view " + top.getResources().getResourceEntryName(id) + " on screen", v);
		press(v);
		run(300);
		return this;
	}

	/**
	 * Presses a view as a user can: it fails when the view is not shown or has no width or height. A row of a list or grid
	 * that does not take the press itself goes to its list's item listener, as a tap on it does.
	 */
	public static void press(View v) {
		drawn(v);
		if (!v.isClickable() && v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else {
			v.performClick();
		}
	}

	/** A finger put down and lifted at (x, y) of a view that is shown with a size: a key of a keyboard, a link in a text, a button that acts on release. */
	public static void touch(View v, float x, float y) {
		drawn(v);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger put down and lifted in the middle of the view. */
	public static void touch(View v) {
		touch(v, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** Fails unless the view is shown with a size; a window that has just opened (a dialog) first gets its first frames. */
	private static void drawn(View v) {
		assertNotNull("no such view", v);
		for (int i = 0; i < 20 && !(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0); i++) {
			frame();
		}
		assertTrue(v + " is not shown", v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect()));
		assertTrue(v + " has no size: " + v.getWidth() + "x" + v.getHeight(), v.getWidth() > 0 && v.getHeight() > 0);
	}

	/** Scrolls the screen, as a user swipes, until the view is on it; returns it. */
	public View onScreen(View v) {
		v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
		run(100);
		return v;
	}

	/** The row of the list that shows the text, swiping the list up until it has come (null if it never does). */
	public View rowIn(AbsListView list, String text) {
		for (int i = 0; i < 20 && row(list, text) == null; i++) {
			list.scrollListBy(list.getHeight() / 3);
			run(100);
		}
		return row(list, text);
	}

	/** The row of the list on screen that shows the text, or null. */
	public static View row(AbsListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The carousel's page on view, or null before it is laid out. */
	public static View carouselPage(CarouselViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getWidth() > 0 && page.getLeft() == pager.getScrollX()) {
				return page;
			}
		}
		return null;
	}

	/** The banners the carousel holds (none before its list has come). */
	@SuppressWarnings("unchecked")
	public static List<Banner> banners(CarouselViewPager pager) {
		List<Banner> list = ReflectionHelpers.getField(pager, "mList");
		return list == null ? new ArrayList<Banner>() : list;
	}

	/** Hands a message to the "control" bridge of the top screen's web page, as the page's script does. */
	public void bridge(String message) {
		WebView web = find(top.getWindow().getDecorView(), WebView.class);
		Object control = shadowOf(web).getJavascriptInterface("control");
		ReflectionHelpers.callInstanceMethod(control, "toastMessage", ReflectionHelpers.ClassParameter.from(String.class, message));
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

	/** The first view of the given type in the tree, depth first. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The shown text view (no edit box) whose trimmed text is the given text: the first on screen (pages of a pager off screen hold their own), else the first, depth first. */
	public static TextView withText(View root, String text) {
		List<TextView> found = new ArrayList<TextView>();
		withText(root, text, found);
		for (TextView t : found) {
			if (t.getGlobalVisibleRect(new android.graphics.Rect())) {
				return t;
			}
		}
		return found.isEmpty() ? null : found.get(0);
	}

	private static void withText(View v, String text, List<TextView> out) {
		if (v instanceof TextView && !(v instanceof EditText) && v.isShown() && text.equals(((TextView) v).getText().toString().trim())) {
			out.add((TextView) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			withText(((ViewGroup) v).getChildAt(i), text, out);
		}
	}

	/**
	 * What keeps a user from a control on the shown window under root (a screen's or a dialog's): a view that takes a
	 * press (a click or touch listener, a tab, an edit box) and is shown with 0 px, lies off the screen or out of its
	 * parent's bounds (where no scrolling brings it), or gets no touch at its middle (another view lies over it).
	 */
	public static List<String> unreachable(View root) {
		List<String> out = new ArrayList<String>();
		check(root, root, out);
		return out;
	}

	private static void check(View root, View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE || offPage(v)) {
			return;
		}
		if (takesPress(v) && !inside(v, p -> p instanceof AbsListView || p instanceof android.widget.ScrollView
				|| p instanceof android.widget.HorizontalScrollView || p instanceof android.support.v4.view.ViewPager
				|| p instanceof android.support.v7.widget.RecyclerView || p instanceof android.widget.Gallery || p instanceof WebView)) {
			android.graphics.Rect seen = new android.graphics.Rect();
			if (v.getWidth() == 0 || v.getHeight() == 0) {
				out.add(name(v) + " is 0 px (" + v.getWidth() + "x" + v.getHeight() + ")");
			} else if (!v.getGlobalVisibleRect(seen) || seen.width() * 2 < v.getWidth() || seen.height() * 2 < v.getHeight()) {
				int[] at = new int[2];
				v.getLocationOnScreen(at);
				out.add(name(v) + " is off the screen at " + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight());
			} else {
				View hit = hit(root, seen.exactCenterX(), seen.exactCenterY());
				if (hit != null && hit != v && !inside(hit, p -> p == v)) {
					out.add(name(v) + " is covered by " + name(hit));
				}
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			check(root, ((ViewGroup) v).getChildAt(i), out);
		}
	}

	private static String name(View v) {
		if (v.getId() <= 0) {
			return v.getClass().getSimpleName();
		}
		try {
			return v.getClass().getSimpleName() + "#" + v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return v.getClass().getSimpleName() + "#" + v.getId();
		}
	}

	/** Whether one of the view's parents is such a view (a scrolling view: the user scrolls the view into view). */
	private static boolean inside(View v, java.util.function.Predicate<android.view.ViewParent> such) {
		for (android.view.ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
			if (such.test(p)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the view is on a pager page that is not the one on view. */
	private static boolean offPage(View v) {
		return v.getParent() instanceof android.support.v4.view.ViewPager
				&& v.getLeft() != ((View) v.getParent()).getScrollX();
	}

	/** The view a touch at (x, y) of the screen goes to, as a window hands it down: the topmost child first. */
	private static View hit(View v, float x, float y) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
			return null;
		}
		if (v instanceof ViewGroup) {
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View in = hit(((ViewGroup) v).getChildAt(i), x, y);
				if (in != null) {
					return in;
				}
			}
		}
		return v.isClickable() || v.isLongClickable() || takesPress(v) ? v : null;
	}

	/** Whether the code has the view take a press: a click listener (while clickable), a touch listener, a check box or tab, an edit box. */
	private static boolean takesPress(View v) {
		Object listeners = ReflectionHelpers.getField(v, "mListenerInfo");
		return v instanceof EditText || v instanceof android.widget.CompoundButton || listeners != null
				&& (v.isClickable() && ReflectionHelpers.getField(listeners, "mOnClickListener") != null
						|| ReflectionHelpers.getField(listeners, "mOnTouchListener") != null);
	}
}
