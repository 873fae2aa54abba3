/*
 * Static facade that builds IRequest or MultipartRequest objects, tags them and puts them on one
 * shared Volley queue backed by OkHttpStack. Overloads taking a RequestResultListener wrap it via
 * responseListener and responseError. Callers then get requestSuccess for non-empty bodies and
 * requestError for everything else, while the other overloads pass Volley listeners straight
 * through. The queue is created when the class loads, so ZZApplication.getContext() must already
 * return a context by then.
 */
package com.ralneria.zz.networks;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ralneria.zz.ZZApplication;

import java.io.File;

public class RequestManager {
    public static final String TAG = "ZZ_VOLLEY";
    public static RequestQueue mRequestQueue = Volley.newRequestQueue(ZZApplication.getContext(),new OkHttpStack());

    private RequestManager() {
    }

    public static void post(String url, RequestParams params, RequestResultListener resultListener , String tag){
        IRequest request = new IRequest(Request.Method.POST ,url , params , responseListener(resultListener),responseError(resultListener)) ;
        addRequest(request ,tag);
    }

    public static void post(String url, RequestParams params, Response.Listener<String> stringListener , Response.ErrorListener errorListener , String tag){
        IRequest request = new IRequest(Request.Method.POST ,url , params , stringListener,errorListener) ;
        addRequest(request ,tag);
    }

    /**
     * The only POST overload that can turn off the Cookie header, via sendCookie.
     */
    public static void post(String url, RequestParams params , boolean sendCookie, RequestResultListener resultListener , String tag){
        IRequest request = new IRequest(url , params , sendCookie , responseListener(resultListener),responseError(resultListener)) ;
        addRequest(request ,tag);
    }

    public static void post(String url, RequestParams params, String name, final File file, RequestResultListener resultListener, String tag) {
        MultipartRequest multiReq = new MultipartRequest(url, params, name, file, responseListener(resultListener), responseError(resultListener));
        addRequest(multiReq, tag);
    }

    /**
     * GET with no params, with cookie sending left at its default of true.
     */
    public static void get(String url, RequestResultListener resultListener , String tag){
        IRequest request = new IRequest(url , responseListener(resultListener),responseError(resultListener)) ;
        addRequest(request ,tag);
    }

    protected static Response.Listener<String> responseListener(final RequestResultListener l) {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String object) {
                // An empty or null body is reported as a ServerError rather than a success, so
                // listeners never receive an empty string.
                if (TextUtils.isEmpty(object)) {
                    if (l != null) {
                        l.requestError(new ServerError());
                    }
                } else {
                    if (l != null) {
                        l.requestSuccess(object);
                    }
                }
            }
        };
    }

    protected static Response.ErrorListener responseError(final RequestResultListener l) {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Ensures requestError never receives null.
                if (error == null) {
                    error = new ServerError();
                }
                if (l != null) {
                    l.requestError(error);
                }
            }
        };
    }

    public static void addRequest(Request<?> request, String tag) {
        // Untagged requests fall under TAG, so cancelAll(TAG) reaches them.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        mRequestQueue.add(request);
    }

    public static void cancelAll(String tag) {
        mRequestQueue.cancelAll(tag);
    }
}
