/*
 * Static helpers, most of which take the application context from ZZApplication instead of an
 * argument and so can be called from anywhere once the application exists. They keep no state of
 * their own beyond constants. Toasts are routed to the main thread when called from another
 * thread. The list height helpers measure rows by building each one through the list's adapter.
 */
package com.ralneria.zz.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.activity.RouterActivity;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Static helpers on the application context: sizes, toasts, network state, keyboard, digests.
 */
public final class Tool {

	/**
	 * getNetworkType() results. Callers treat -1, 1 and 2 as no or slow network.
	 */
	private static final int NETWORK_NONE = -1;
	/**
	 * Wi-Fi is always 0 whatever its speed; only mobile networks are split into 1, 2 and 3 by
	 * subtype.
	 */
	private static final int NETWORK_WIFI = 0;
	private static final int NETWORK_2G = 1;
	private static final int NETWORK_3G = 2;
	private static final int NETWORK_4G = 3;

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	private Tool() {}

	public static int dip2px(float dp) {
		float density = ZZApplication.getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which becomes 5.
		return (int) (dp * density + 0.5f);
	}

	public static int px2dip(float px) {
		float density = ZZApplication.getContext().getResources().getDisplayMetrics().density;
		return (int) (px / density + 0.5f);
	}

	public static int getScreenW() {
		return ZZApplication.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	public static String getString(int resId) {
		return ZZApplication.getContext().getString(resId);
	}

	public static void showToast(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(String text) {
		show(text, Toast.LENGTH_LONG);
	}

	/**
	 * Toasts need a looper, so a call from a worker thread is handed to the main thread.
	 */
	private static void show(final String text, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ZZApplication.getContext(), text, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ZZApplication.getContext(), text, duration).show();
				}
			});
		}
	}

	private static NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) ZZApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated the same as having no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnect() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public static int getNetworkType() {
		NetworkInfo info = activeNetwork();
		// A network that exists but is not connected counts as none, same as no network at all.
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_WIFI;
		}
		// The listed older mobile types count as 2G and LTE as 4G; every other subtype, including
		// ones not listed here, falls to 3G.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NETWORK_2G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return NETWORK_4G;
		default:
			return NETWORK_3G;
		}
	}

	public static String md5(String text) {
		try {
			// Checked failures from getInstance or getBytes, and a null text, are rethrown
			// unchecked, so callers need no try block.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255 and %02x pads to two digits, so the
				// 16-byte digest always gives 32 lowercase hex characters, e.g. byte -1 gives "ff"
				// and 10 gives "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean validEmail(String email) {
		// Leading and trailing spaces are ignored; null is simply invalid.
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	public static boolean int2bool(int value) {
		return value != 0;
	}

	/**
	 * True when a process of the given package is running.
	 */
	public static boolean isAppAlive(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// Whole process names are compared, so a process whose name adds a suffix such as
				// ":remote" to the package name does not count.
				if (info.processName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which becomes false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isWeixinAvilible(Context context) {
		return isInstalled(context, "com.tencent.mm");
	}

	public static boolean isWeiboInstalled(Context context) {
		return isInstalled(context, "com.sina.weibo");
	}

	public static boolean isQQClientAvailable(Context context) {
		return isInstalled(context, "com.tencent.mobileqq");
	}

	public static void hideKeyBoard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void showKeyBoard(EditText editText) {
		// Focus comes first because the soft keyboard is shown for the view that has focus.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Starts the app again from the launch screen in a fresh task and ends this process.
	 */
	public static void restartProcess() {
		Context context = ZZApplication.getContext();
		Intent intent = new Intent(context, RouterActivity.class);
		// NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
		// removes the existing activities so RouterActivity starts alone.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
		// Killing the process right after the start drops all in-memory state, so the relaunch
		// begins with fresh static fields.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Running totals of the measured row heights (dividers included): entry i is the height of
	 * rows 0..i, so the last entry is the height of the whole list.
	 */
	public static List<Integer> getTotalHeightofListView(ListView listView) {
		List<Integer> heights = new ArrayList<Integer>();
		ListAdapter adapter = listView.getAdapter();
		int total = 0;
		// An empty adapter gives an empty list.
		for (int i = 0, n = adapter.getCount(); i < n; i++) {
			// A divider is counted only between rows: rows of 40, 50 and 30 with a divider of 2
			// give 40, 92 and 124.
			total += getItemHeight(listView, i) + (i > 0 ? listView.getDividerHeight() : 0);
			heights.add(total);
		}
		return heights;
	}

	public static int getItemHeight(ListView listView, int position) {
		// Each row is built fresh, without a recycled view, and measured at most as wide as the
		// list with unlimited height; before layout the list's width is 0, so rows are then
		// measured at zero width.
		View item = listView.getAdapter().getView(position, null, listView);
		item.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return item.getMeasuredHeight();
	}
}
