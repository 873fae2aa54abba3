// Stand-in for Tencent X5 (com.tencent.smtt.sdk.TbsDownloader): the system WebView is the core,
// so no core ever has to be downloaded.
package com.tencent.smtt.sdk;

import android.content.Context;

public class TbsDownloader {
	public static boolean needDownload(Context context, boolean isQuery) {
		return false;
	}
}
