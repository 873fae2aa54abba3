package com.ralneria.zz.util.tencent_x5;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.smtt.sdk.QbSdk;

/**
 * Prepares the X5 web core in the background the first time it is needed, then stops itself.
 */
public class FirstLoadingX5Service extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!QbSdk.isTbsCoreInited()) {
			QbSdk.preInit(getApplicationContext(), null);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
