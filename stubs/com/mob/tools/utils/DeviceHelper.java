// Stand-in for MobTools (com.mob.tools.utils.DeviceHelper): device questions the SMS page asks.
package com.mob.tools.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceHelper {
	private final Context mContext;

	private DeviceHelper(Context context) {
		mContext = context.getApplicationContext();
	}

	public static DeviceHelper getInstance(Context context) {
		return new DeviceHelper(context);
	}

	public boolean checkPermission(String permission) {
		return mContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
