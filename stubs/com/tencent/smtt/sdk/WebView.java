// Stand-in for Tencent X5 (com.tencent.smtt.sdk.WebView) on Android's own WebView; the X5
// clients are adapted to the system ones.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {

	public WebView(Context context) {
		super(context);
	}

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWebViewClient(final WebViewClient client) {
		// Only shouldOverrideUrlLoading and onPageFinished reach the X5 client here; the X5 SDK
		// forwards its other callbacks too.
		super.setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				return client.shouldOverrideUrlLoading(WebView.this, url);
			}

			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				client.onPageFinished(WebView.this, url);
			}
		});
	}

	public void setWebChromeClient(final WebChromeClient client) {
		super.setWebChromeClient(new android.webkit.WebChromeClient() {
			@Override
			public void onProgressChanged(android.webkit.WebView view, int newProgress) {
				client.onProgressChanged(WebView.this, newProgress);
			}
		});
	}
}
