package com.ralneria.zz.util;

import java.util.List;

/**
 * A Thread that carries parameters: start(params) hands them over, and run() reads them back
 * with getParams().
 */
public class HiThread extends Thread {

	private List<Object> mParams;

	public void start(List<Object> params) {
		mParams = params;
		start();
	}

	public List<Object> getParams() {
		return mParams;
	}
}
