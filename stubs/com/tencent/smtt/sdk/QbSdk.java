// Stand-in for Tencent X5 (com.tencent.smtt.sdk.QbSdk): the web core is the system WebView, so
// there is nothing to load; preInit marks the core ready and answers on the main thread.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {
	private static volatile boolean sCoreInited;

	public interface PreInitCallback {
		void onCoreInitFinished();

		void onViewInitFinished();
	}

	public static boolean isTbsCoreInited() {
		return sCoreInited;
	}

	public static void preInit(Context context, final PreInitCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sCoreInited = true;
				if (callback != null) {
					callback.onCoreInitFinished();
					callback.onViewInitFinished();
				}
			}
		});
	}
}
