/*
 * Volley string request that attaches a stored session cookie to outgoing requests and captures a
 * token cookie from responses into CookieStore. Every constructor installs the same retry policy.
 * The three-argument form is a GET with no body; the others send RequestParams as form fields.
 * getHeaders calls setCookie when sendCookie is true, which writes into a header map shared by all
 * instances. parseNetworkResponse saves the token before handing the body to StringRequest for
 * decoding.
 */
package com.ralneria.zz.networks;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ralneria.zz.localstore.CookieStore;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class IRequest extends StringRequest{

    private static final float DEFAULT_BACKOFF_MULTI = 1f ;
    /**
     * Per-attempt timeout in milliseconds. With one retry and multiplier 1, DefaultRetryPolicy
     * waits 10000 ms, then 20000 ms on the retry.
     */
    private static final int MAX_TIME = 10*1000;
    private static final int DEFAULT_MAX_RETRIES = 1 ;
    /**
     * Static, so one map is shared by every IRequest. A Cookie put here stays for later requests
     * until it is replaced, and an empty stored cookie leaves the previous value in place.
     */
    private static Map<String, String> headers = new ConcurrentHashMap<>();
    private boolean sendCookie = true ;

    private RequestParams params ;


    /**
     * The caller chooses the method. params may be null, in which case getParams falls back to
     * StringRequest's default.
     */
    public IRequest(int method , String url , RequestParams requestParams ,
                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method , url, listener, errorListener);

        setRetryPolicy(new DefaultRetryPolicy(MAX_TIME, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULTI));
        this.params = requestParams ;
    }

    public IRequest(String url, Response.Listener<String> listener,
                    Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(MAX_TIME, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULTI));
    }

    public IRequest(String url, RequestParams requestParams ,
                    Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(MAX_TIME, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULTI));
        this.params = requestParams ;
    }

    public IRequest(String url , RequestParams params ,
                     boolean sendCookie ,
                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST , url, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(MAX_TIME, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULTI));
        this.params = params ;
        this.sendCookie = sendCookie ;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // With sendCookie false the shared map is bypassed entirely, so no Cookie header goes out.
        if(sendCookie){
            setCookie();
            return headers;
        }else {
            return super.getHeaders();
        }
    }

    public void setCookie(){
        String cookie = CookieStore.get();
        if (!TextUtils.isEmpty(cookie)) {
            headers.put("Cookie", cookie);
        } else {
            Log.e("cookie", "cookie post= empty");
        }
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        if(params == null){
            return super.getParams();
        }else {
            // getZZParams returns null for an empty set, which Volley treats as no body
            // parameters.
            return params.getZZParams();
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String cookie = response.headers.get("Set-Cookie");
        if (!TextUtils.isEmpty(cookie)) {
            // Splits Set-Cookie on ';'. For each segment naming zz_token that is not a deletion,
            // it stores the text after the first '/', e.g. segment 'x/abc' saves 'abc'.
            String[] cookievalues = cookie.split(";");
            for (String cookievalue : cookievalues) {
                if (cookievalue.contains("zz_token") && !cookievalue.contains("delete")) {
                    CookieStore.save(cookievalue.split("/")[1]);
                }
            }
        } else {
            Log.e("cookie", "cookie save= empty");
        }
        return super.parseNetworkResponse(response);
    }
}
