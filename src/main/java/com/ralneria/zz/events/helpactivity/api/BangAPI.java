/*
 * Posts order payment and completion calls to a remote API. Each of the three methods builds the
 * same parameters: the signed-in user's id, the order id and the trade number. It then posts them
 * to the base URL with its own endpoint name appended, handing the caller's listener and action
 * tag straight to RequestManager.post.
 */
package com.ralneria.zz.events.helpactivity.api;

import com.ralneria.zz.api.API;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;

public class BangAPI extends API {

	/**
	 * Base path; each call appends its endpoint name, so payDeposit posts to URL + "payDeposit".
	 */
	public static final String URL = "http://api.app.example/v2.php/Bang/";

	public static void payDeposit(int bangOrderId, String outTradeNo, RequestResultListener requestResultListener, String action) {
		// The user id is read from ZZUser.getMe() when the call is made, so the request carries
		// whoever is signed in at that moment.
		RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
				.put("bang_id", bangOrderId)
				.put("out_trade_no", outTradeNo);

		RequestManager.post(URL + "payDeposit", params, requestResultListener, action);
	}

	public static void completeBangOrder(int bangOrderId, String outTradeNo, RequestResultListener requestResultListener, String action) {
		RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
				.put("bang_id", bangOrderId)
				.put("out_trade_no", outTradeNo);

		RequestManager.post(URL + "completeBangOrder", params, requestResultListener, action);
	}

	public static void completeReward(int bangOrderId, String outTradeNo, RequestResultListener requestResultListener, String action) {
		RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
				.put("bang_id", bangOrderId)
				.put("out_trade_no", outTradeNo);

		RequestManager.post(URL + "completeReward", params, requestResultListener, action);
	}
}
