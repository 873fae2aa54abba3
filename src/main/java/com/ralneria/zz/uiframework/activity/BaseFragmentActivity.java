/*
 * Passes each Activity lifecycle and callback event to a BasePage made by the subclass's
 * initPage(), and reports pause and resume to Umeng analytics. In onCreate the page is built, its
 * view is set as the content, and init() runs only after that view is attached.
 */
package com.ralneria.zz.uiframework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralneria.zz.uiframework.page.BasePage;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FragmentActivity{
	
	private BasePage mPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPage = this.initPage();
		this.setContentView(mPage.getWholeView());
		mPage.init();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mPage.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		mPage.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mPage.onResume();
		MobclickAgent.onResume(this);
	}
	
	
	@Override
	protected void onDestroy() {
		// The page is torn down before the Activity's own destroy runs.
		mPage.onDestroy();
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		mPage.onNewIntent(intent);
		super.onNewIntent(intent);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mPage.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		// The page is told about the press but cannot stop it: super always runs and does the
		// default back handling.
		mPage.onBackPressed();
		super.onBackPressed();
	}
	

	public BasePage getBasePage(){
		return mPage;
	}
	
	public abstract BasePage initPage();
	
}
