// Stand-in for Tencent X5 (com.tencent.smtt.sdk.WebViewClient): page callbacks of a
// com.tencent.smtt.sdk.WebView; the defaults let the view load the URL itself.
package com.tencent.smtt.sdk;

public class WebViewClient {
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	/** Hook called when a page has loaded. */
	public void onPageFinished(WebView view, String url) {
	}
}
