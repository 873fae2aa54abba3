/*
 * Builder-style map of form fields in which every value is stored in its string form. Each put
 * returns this for chaining, and getZZParams hands the map to IRequest.
 */
package com.ralneria.zz.networks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestParams {

    private ConcurrentHashMap<String, String> params ;

    public RequestParams(){
        init();
    }

    public RequestParams(String key, String value) {
        init();
        put(key, value);
    }

    public RequestParams(String key, long value) {
        init();
        put(key, value);
    }

    public RequestParams(String key, int value) {
        init();
        put(key, value);
    }

    private void init(){
        params = new ConcurrentHashMap<>();
    }

    public RequestParams put(String key, String value) {
        // A null key or value is silently dropped here. In the numeric overloads, a null key makes
        // ConcurrentHashMap throw NullPointerException instead.
        if (key != null && value != null) {
            params.put(key, value);
        }
        return this ;
    }

    public RequestParams put(String key, long value) {
        String v = String.valueOf(value);
        params.put(key, v);
        return this ;
    }

    public RequestParams put(String key, int value) {
        String v = String.valueOf(value);
        params.put(key, v);
        return this ;
    }

    public RequestParams put(String key, double value) {
        String v = String.valueOf(value);
        params.put(key, v);
        return this ;
    }

    public Map<String, String> getZZParams() {
        // Returns the live map rather than a copy, and null when empty so that IRequest sends no
        // fields.
        return params.size() > 0 ? params : null;
    }


}
