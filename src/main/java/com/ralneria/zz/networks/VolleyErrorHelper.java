/*
 * Maps a Volley error to a user-facing string resource. It checks for a timeout first, then server
 * or auth failures, then network failures, and falls back to a generic message for null or
 * anything else.
 */
package com.ralneria.zz.networks;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralneria.zz.R;

public class VolleyErrorHelper {

	public static String getMessage(Object error, Context context) {
		if (error != null) {
			if (error instanceof TimeoutError) {
				return context.getResources().getString(R.string.generic_server_down);
			} else if (isServerProblem(error)) {
				return handleServerError(error, context);
			} else if (isNetworkProblem(error)) {
				return context.getResources().getString(R.string.no_internet);
			}
		}
		return context.getResources().getString(R.string.generic_error);
	}

	private static boolean isNetworkProblem(Object error) {
		return (error instanceof NetworkError) || (error instanceof NoConnectionError);
	}

	private static boolean isServerProblem(Object error) {
		return (error instanceof ServerError) || (error instanceof AuthFailureError);
	}

	private static String handleServerError(Object err, Context context) {
		VolleyError error = (VolleyError) err;

		NetworkResponse response = error.networkResponse;

		// Without a response there is no status code to inspect, so the generic error text is
		// used.
		if (response != null) {
			switch (response.statusCode) {
				// For 404, 422 and 401 the error's own message is shown if present. An empty
				// message falls through to default, so a 401 with no message yields
				// generic_server_down, just as a 500 does.
				case 404:
				case 422:
				case 401:
					if(!TextUtils.isEmpty(error.getMessage())){
						 return error.getMessage() ;
					}
				default:
					return context.getResources().getString(R.string.generic_server_down);
			}
		}
		return context.getResources().getString(R.string.generic_error);
	}
}
