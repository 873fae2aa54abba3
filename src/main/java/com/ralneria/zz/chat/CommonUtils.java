package com.ralneria.zz.chat;

import android.os.Environment;

public class CommonUtils {
	/** Whether external storage is mounted, which voice recording needs. */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
