/*
 * Hosts a SimpleWebView with a progress bar, loads the URL returned by getInitUrl, and passes
 * messages sent from JavaScript to a listener. createView inflates and caches the web view and
 * progress bar; initView attaches the chrome client that drives the progress bar, a download
 * listener that offers to download APK links, and a touch listener that requests focus.
 * initOthers, which uses these views, enables JavaScript, exposes a bridge object named "control"
 * and loads the initial URL when it is not empty. onDestroy removes child views and destroys the
 * web view.
 */
package com.ralneria.zz.uiframework.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.version.UpdateHelper;
import com.ralneria.zz.version.UpdateInfo;
import com.ralneria.zz.widget.view.SimpleWebView;

@SuppressLint("SetJavaScriptEnabled")
public abstract class WebViewPage extends BasePage {
	protected SimpleWebView	mWebView;
	protected ProgressBar	mProgressbar;

	public WebViewPage(Context context) {
		super(context);
	}

	/**
	 * @see com.ralneria.zz.uiframework.page.BasePage#createView()
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View createView() {
		View view = inflateView(R.layout.page_webview, null);
		mWebView = (SimpleWebView) view.findViewById(R.id.webview);
		mProgressbar = (ProgressBar) view.findViewById(R.id.progressBar);
		return view;
	}

	public WebView getView() {
		if (mWebView != null) {
			return mWebView;
		}
		return null;
	}

	/**
	 * @see com.ralneria.zz.uiframework.page.BasePage#initView()
	 */
	@Override
	public void initView() {
		super.initView();
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		mWebView.requestFocus(130);
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch requests focus for the web view if it lacks it; returning false leaves
				// the WebView to handle the event as usual.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
				}
				return false;
			}
		});
	}

	/**
	 * @see com.ralneria.zz.uiframework.page.BasePage#initOthers()
	 */
	@Override
	public void initOthers() {
		super.initOthers();
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Page scripts can call control.toastMessage(msg); the message reaches onMessageListener
		// when one is set and is dropped otherwise, and the call arrives on the WebView's bridge
		// thread rather than the UI thread.
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void toastMessage(String message) {
				if (onMessageListener != null) {
					onMessageListener.onMessage(message);
				}
			}
		}, "control");
		// Nothing is loaded when the subclass returns null or an empty string.
		if (!TextUtils.isEmpty(getInitUrl())) {
			mWebView.loadUrl(getInitUrl());
		}
	}

	/**
	 * 获取当前的Url
	 * 
	 * @return
	 */
	public String getCurrentUrl() {
		return mWebView.getUrl();
	}

	/**
	 * 获取初始url
	 * 
	 * @return
	 */
	protected abstract String getInitUrl();

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			String filesName;
			// The file name is the last path segment, e.g. ".../app-release.apk" gives
			// "app-release.apk".
			String[] fileName = url.split("/");
			if (fileName != null && fileName.length > 0) {
				filesName = fileName[fileName.length - 1];
			} else {
				filesName = "未知文件";
			}
			// Only names containing "apk" show a confirmation dialog; other downloads are ignored.
			if (filesName.contains("apk")) {
				TextViewDialog dialog = new TextViewDialog(getContext());
				dialog.setTitleText("下载提示");
				dialog.setContentText("文件名：" + filesName);
				dialog.setLeftBtnText("取消下载");
				dialog.setRightBtnText("立即下载");
				dialog.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
					@Override
					public void onClick() {
						// The name passed on is "_" plus the file name without ".apk", e.g.
						// "_app-release".
						UpdateInfo info = new UpdateInfo("_" + filesName.replace(".apk", ""), url, "");
						UpdateHelper.downLoadNewVersion(info, ZZApplication.getContext());
					}
				});
				dialog.show();
			}
		}
	}

	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// At 100 the bar is hidden; any lower value shows it again if hidden and updates its
			// progress.
			if (newProgress == 100) {
				mProgressbar.setVisibility(View.GONE);// 加载完网页进度条消失
			} else {
				if (mProgressbar.getVisibility() == View.GONE) {
					mProgressbar.setVisibility(View.VISIBLE);// 开始加载网页时显示进度条
				}
				mProgressbar.setProgress(newProgress);// 设置进度值
			}
			super.onProgressChanged(view, newProgress);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWebView.removeAllViews();
		mWebView.destroy();
	}

	/*
	 * 监听JS传过来的信息
	 */
	private OnMessageListener	onMessageListener;

	public void setOnMessageListener(OnMessageListener onMessageListener) {
		this.onMessageListener = onMessageListener;
	}

	public interface OnMessageListener {
		public void onMessage(String msg);
	}
}
