// Stand-in for SMSSDK's logger (cn.smssdk.utils.SMSLog): writes to the Android log.
package cn.smssdk.utils;

import android.util.Log;

public class SMSLog {
	private static final SMSLog INSTANCE = new SMSLog();

	public static SMSLog getInstance() {
		return INSTANCE;
	}

	public void w(Throwable t) {
		Log.w("SMSSDK", t);
	}
}
