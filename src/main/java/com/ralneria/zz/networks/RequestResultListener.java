/*
 * Callback pair that receives either the response body or a VolleyError.
 */
package com.ralneria.zz.networks;

import com.android.volley.VolleyError;

public interface RequestResultListener {
	public void requestSuccess(String json);
	public void requestError(VolleyError error);
}
