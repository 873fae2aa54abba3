/*
 * Requests the app configuration by posting id 0 to the ZzConf getConfig method; the reply goes
 * straight to the caller's listener, with no parser in this class.
 */
package com.ralneria.zz.api;

import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;

public class ConfigAPI extends API {

    protected static final String URL = "http://api.service.example/app/v2.php/ZzConf/";

    public static void getConfigInfo(RequestResultListener listener, String string) {
        RequestParams params = new RequestParams("id", 0);

        RequestManager.post(URL + "getConfig", params, listener, string);
    }

}
