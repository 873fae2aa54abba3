/*
 * Forwards each progress report from any thread to the main thread by posting one Runnable per
 * report, in the order reported.
 */
package com.ralneria.zz.networks.progressnetwork;

import android.os.Handler;
import android.os.Looper;

/**
 * ProgressListener whose reports arrive on the main thread, in onUIProgress.
 */
public abstract class UIProgressListener implements ProgressListener {

	/**
	 * One handler on the main looper, shared by all instances.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onProgress(final long bytesWritten, final long contentLength, final boolean done) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				onUIProgress(bytesWritten, contentLength, done);
			}
		});
	}

	public abstract void onUIProgress(long currentBytes, long contentLength, boolean done);
}
