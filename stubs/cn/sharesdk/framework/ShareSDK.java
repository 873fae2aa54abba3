// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): hands out the local platform
// stand-ins; no network.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static Context sContext;

	public static void initSDK(Context context) {
		sContext = context.getApplicationContext();
	}

	public static void stopSDK() {
		sContext = null;
	}

	public static void stopSDK(Context context) {
		stopSDK();
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(sContext != null ? sContext : context, name);
	}
}
