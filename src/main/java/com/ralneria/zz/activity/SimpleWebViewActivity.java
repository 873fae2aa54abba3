/*
 * Activity that shows a web page through SimpleWebViewPage and lets that page decide what the Back
 * key does.
 */
package com.ralneria.zz.activity;

import android.view.KeyEvent;

import com.ralneria.zz.page.SimpleWebViewPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 用webView显示网页
 */
public class SimpleWebViewActivity extends BaseActivity {
	private SimpleWebViewPage mWebViewPage;

	@Override
	public BasePage initPage() {
		mWebViewPage = new SimpleWebViewPage(SimpleWebViewActivity.this);
		return mWebViewPage;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back goes only to the page, and the page's return value decides whether the key
			// counts as handled.
			return mWebViewPage.onKeyDown(keyCode, event);
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	

	

}
