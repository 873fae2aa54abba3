package com.ralneria.zz.util;

import java.util.List;

/**
 * A Thread that carries parameters: start(params) hands them over, and run() reads them back
 * with getParams(). Each start() runs run() on a fresh worker, so callers can keep one HiThread
 * and start it again and again; each worker's getParams() gives the list of its own start.
 */
public class HiThread extends Thread {

	// Set on the caller's thread and copied into the worker that start() then creates, so each worker
	// keeps the parameters of its own start.
	private final InheritableThreadLocal<List<Object>> mParams = new InheritableThreadLocal<List<Object>>();

	@Override
	public synchronized void start() {
		new Thread(this).start();
	}

	public void start(List<Object> params) {
		mParams.set(params);
		start();
	}

	public List<Object> getParams() {
		return mParams.get();
	}
}
