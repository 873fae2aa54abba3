// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). There is no Alipay client: an order
// is answered unpaid (resultStatus "4000") unless a test called setNextPayPaid(true), which makes
// the next order answer "9000" (paid). Call it off the UI thread, as the real one.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	private static boolean sNextPayPaid;

	public PayTask(Activity activity) {
	}

	/** Test hook: the next order answers paid. */
	public static synchronized void setNextPayPaid(boolean paid) {
		sNextPayPaid = paid;
	}

	private static synchronized boolean takePaid() {
		boolean paid = sNextPayPaid;
		sNextPayPaid = false;
		return paid;
	}

	/** @return resultStatus, memo and result of paying orderInfo */
	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		boolean paid = takePaid();
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", paid ? "9000" : "4000");
		result.put("memo", paid ? "" : "支付未完成");
		result.put("result", paid ? orderInfo : "");
		return result;
	}
}
