/*
 * Base for a screen whose views sit inside a BaseTemplate. The constructor asks subclasses for
 * intent data, then the template, then the content view, and adds the content at full size. init()
 * runs initView and then initOthers once per page, however often it is called. A Handler bound to
 * the constructing thread's looper delivers messages posted through the sendMessageToPage family
 * to handleMessage on that thread. Activity lifecycle calls are forwarded by hand to the onX
 * hooks: onDestroy drops pending messages and onStop cancels network requests tagged for this
 * page.
 */
package com.ralneria.zz.uiframework.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.uiframework.template.BaseTemplate;

import java.lang.ref.WeakReference;

public abstract class BasePage
{
	public Context mContext;
	public BaseTemplate mTemplate;

	/**
	 * Static, and it holds the page only weakly, so queued or delayed messages do not keep a
	 * finished page alive; once the page has been collected, its messages are silently dropped.
	 */
	private static final class MyHandler extends Handler
	{
		private WeakReference<BasePage> mPageRef;
		
		public MyHandler(BasePage page)
		{
			mPageRef = new WeakReference<BasePage>(page);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(mPageRef != null)
			{
				BasePage page = mPageRef.get();
				if(page != null) {
					page.handleMessage(msg);
				}
			}
		}
	}

	private Handler mHandler;

	/**
	 * Runs inside the subclass's super call, so subclass overrides of analyzeIntent,
	 * createTemplate and createView execute before the subclass's own field initializers and
	 * constructor body. mHandler is created last, so sending a message from those overrides throws
	 * a NullPointerException.
	 */
	public BasePage(Context context){
		mContext = context;
		analyzeIntent();
		mTemplate = createTemplate();
		View view = createView();
		if(view != null){
			mTemplate.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mHandler = new MyHandler(this);
	}
	
	/**
	 * Called on the handler's thread for every message sent through this page; the default ignores
	 * them all.
	 */
	public void handleMessage(Message msg) {
	}

	public void sendEmptyMessageToPage() {
		mHandler.obtainMessage().sendToTarget();
	}

	public void sendMessageToPage(int what) {
		mHandler.obtainMessage(what).sendToTarget();
	}

	public void sendMessageToPageDelay(int what, long delayMillis) {
		mHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	public void sendMessageToPage(int what, Object obj) {
		mHandler.obtainMessage(what, obj).sendToTarget();
	}

	public void sendMessageToPage(int what, int arg1, int arg2) {
		mHandler.obtainMessage(what, arg1, arg2).sendToTarget();
	}

	public void sendMessageToPage(int what, int arg1, int arg2, Object obj) {
		mHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
	}

	public void sendMessageToPage(Message msg, long delayMillis) {
		mHandler.sendMessageDelayed(msg, delayMillis);
	}
	
	public void removeMessageFromPage(int what) {
		mHandler.removeMessages(what);
	}

	/**
	 * Volatile so that the unlocked check in init() sees a true value written by another thread.
	 */
	private volatile boolean mInited = false;
	private final Object INIT_LOCK = new Object();

	/**
	 * 防止用户多次调用init()方法重复初始化
	 */
	public void init(){
		if(mInited){
			return;  //如果mInited已经为true了，就不需要进入同步锁了，提高了效率
		}
		synchronized(INIT_LOCK){
			// Checked again under the lock so that two threads that both passed the first check
			// still run initView and initOthers only once; mInited is set only after both have
			// returned.
			if(!mInited){
				initView();
				initOthers();
				mInited = true;
			}
		}
	}
	/**
	 * 在构造方法里面、创建模板之前执行
	 */
	public void analyzeIntent(){

	}

	public View findViewById(int id){
		return getWholeView().findViewById(id);
	}

	public abstract BaseTemplate createTemplate();
	public abstract View createView();

	public boolean inited(){
		return mInited;
	}

	protected void initView(){

	}
	/**
	 * Requires mContext to be an Activity; any other Context throws ClassCastException here, in
	 * getActivity and in getApplication.
	 */
	public Intent getIntent(){
		return ((Activity)mContext).getIntent();
	}
	public Context getContext(){
		return mContext;
	}
	public String getString(int resId){
		return mContext.getString(resId);
	}
	@SuppressWarnings("deprecation")
	public int getColor(int resId){
		return mContext.getResources().getColor(resId);
	}
	@SuppressWarnings("deprecation")
	public Drawable getDrawable(int resId){
		return mContext.getResources().getDrawable(resId);
	}
	public Activity getActivity(){
		return (Activity)mContext;
	}
	public ZZApplication getApplication(){
		return (ZZApplication)getActivity().getApplication();
	}
	public String[] getStringArray(int resId){
		return mContext.getResources().getStringArray(resId);
	}
	public LayoutInflater getLayoutInflater(){
		return LayoutInflater.from(mContext);
	}
	public View inflateView(int resId, ViewGroup root){
		return getLayoutInflater().inflate(resId, root);
	}

	public View getWholeView(){
		return mTemplate.getWholeView();
	}

	public View getContainerView(){
		return mTemplate.getContainerView();
	}

	public BaseTemplate getTemplate()
	{
		return mTemplate;
	}

	// 字符串格式化，直接把参数传进去
	public String strFmt(String str, Object ... values) {
		// Uses the default locale, for example strFmt("%d items", 3) gives "3 items".
		return String.format(str, values);
	}
	
	// 字符串格式化，第一个参数是string的id
	public String strFmt(int resId, Object ... values) {
		return String.format(getString(resId), values);
	}

	public void onResume(){

	}
	public void onPause(){
		
	}
    public void onDestroy(){
    	if(mHandler != null){
    		// A null token matches everything, so every pending callback and message of this
    		// page's handler is removed.
    		mHandler.removeCallbacksAndMessages(null);
    	}
    }

    /**
     * 在初始化完毕后需要做一些事情的时候重写
     */
    public void onInitedShow() {

    }
	
	public void onBackPressed(){

	}
	public void onActivityResult(int requestCode, int resultCode, Intent data){

	}
	public void onNewIntent(Intent intent){
					
	}
	/**
	 * 在init()里面、initView()之后调用，只执行一次
	 */
	protected void initOthers(){
		
	}
	
	/**
	 * 当Activity调用onStop()的时候就取消该page内的所有请求
	 * 取消TAG值与该类名相同的请求，以及TAG为ZZUser类名的请求
	 */
	public void onStop(){
		// The tag is the runtime class name, so a subclass named FooPage cancels requests tagged
		// "FooPage", not "BasePage".
		RequestManager.cancelAll(getClass().getSimpleName());
		RequestManager.cancelAll(ZZUser.class.getSimpleName());
	}

}
