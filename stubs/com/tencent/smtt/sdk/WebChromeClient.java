// Stand-in for Tencent X5 (com.tencent.smtt.sdk.WebChromeClient): progress callbacks of a
// com.tencent.smtt.sdk.WebView.
package com.tencent.smtt.sdk;

public class WebChromeClient {
	/** Hook called as a page loads, newProgress 0-100. */
	public void onProgressChanged(WebView view, int newProgress) {
	}
}
