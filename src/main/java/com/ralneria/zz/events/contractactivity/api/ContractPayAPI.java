/*
 * Starts payment for a pact in one of three ways, each as an asynchronous POST whose response goes
 * to the caller's RequestResultListener. All three send the same fields and differ only in the
 * endpoint name appended to the shared base URL.
 */
package com.ralneria.zz.events.contractactivity.api;

import com.ralneria.zz.api.API;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;

import java.util.TimeZone;

public class ContractPayAPI extends API {

    /**
     * Base path that each method appends its endpoint name to, so it must keep its trailing slash.
     */
    private static final String URL = "https://api.pact.example/v2.php/PactPay/";

    /**
     * ZZUser.getMe() must return a user at call time; the tag is handed to RequestManager together
     * with the request.
     */
    public static void requestWxPayOrder(long pactId, RequestResultListener resultListener, String tag) {
        RequestParams params = new RequestParams();
        params.put("user_id", ZZUser.getMe().getId()).put("pact_id", pactId);
        // Sends the device's default time-zone ID, such as "Europe/Berlin", along with the current
        // user's ID and the pact ID.
        params.put("tz", TimeZone.getDefault().getID());
        RequestManager.post(URL + "requestWxPayOrder", params, resultListener, tag);
    }

    public static void requestAliPayOrder(long pactId, RequestResultListener resultListener, String tag) {
        RequestParams params = new RequestParams();
        params.put("user_id", ZZUser.getMe().getId()).put("pact_id", pactId);
        params.put("tz", TimeZone.getDefault().getID());
        RequestManager.post(URL + "requestAliPayOrder", params, resultListener, tag);
    }

    public static void requestBalancePay(long pactId, RequestResultListener resultListener, String tag) {
        RequestParams params = new RequestParams();
        params.put("user_id", ZZUser.getMe().getId()).put("pact_id", pactId);
        params.put("tz", TimeZone.getDefault().getID());
        RequestManager.post(URL + "requestBalancePay", params, resultListener, tag);
    }
}
