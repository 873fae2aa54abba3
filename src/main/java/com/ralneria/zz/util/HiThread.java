package com.ralneria.zz.util;

import java.util.List;

/**
 * A Thread that carries parameters: start(params) hands them over, and run() reads them back
 * with getParams(). Each start() runs run() on a fresh worker, so callers can keep one HiThread
 * and start it again and again.
 */
public class HiThread extends Thread {

	private List<Object> mParams;

	@Override
	public synchronized void start() {
		new Thread(this).start();
	}

	public void start(List<Object> params) {
		mParams = params;
		start();
	}

	public List<Object> getParams() {
		return mParams;
	}
}
