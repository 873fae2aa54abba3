/*
 * Shows a detail screen holding a WebView under a title banner with back and share buttons. Going
 * back, by the banner button or the system key, first runs the base back handling and then checks
 * the running tasks. If the app has no task, or its task holds only this detail activity,
 * RouterActivity is started with a launcher intent, so leaving the detail does not leave the app.
 */
package com.ralneria.zz.page.home.semsg;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.RouterActivity;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;

import java.util.List;

public class OfficalActivityDetailPage extends BasePage{
	
	private View mView;
	private WebView mWebView;

	public OfficalActivityDetailPage(Context context) {
		super(context);
	}

	@Override
	public View createView() {
		// The view is kept so initView can find the WebView in it.
		mView = inflateView(R.layout.offical_activity_detail_page, null);
		return mView;
	}
	
	@Override
	protected void initView() {
		super.initView();
		mWebView = (WebView) mView.findViewById(R.id.webview);
	}
	
	@Override
	public BaseTemplate createTemplate() {
		TitleBannerTemplate template = new TitleBannerTemplate(mContext, getString(R.string.detail));
		template.setRightText(getString(R.string.share));
		template.setRightBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		template.setLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes the banner's back button through onBackPressed so both back paths run
				// whatDo.
				onBackPressed();
			}
		});
		return template;
	}
	
	
	@Override
	public void onBackPressed() {
		// The base handling runs first and the task check afterwards.
		super.onBackPressed();
		whatDo();
	}
	/**
	 * 通过栈信息判断应该执行的操作。如果没有本应用的任务栈，或栈内只剩当前详情页，就启动RouterActivity。
	 * @return false
	 */
	public boolean whatDo() {

		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 20 tasks are examined.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(20);

		ComponentName topComponent;
		String topActivityName = "";
		ActivityManager.RunningTaskInfo zzTaskInfo = null;
		// Each task whose top activity belongs to the app overwrites the earlier match, so the
		// last one in the list is kept.
		for (int i = 0; i < runningTaskInfos.size(); i++) {
			 ActivityManager.RunningTaskInfo info = runningTaskInfos.get(i);//当前栈信息
			 topComponent = info.topActivity;
			if (topComponent.getPackageName().equals("com.ralneria.zz")) {//栈是ZZ的，就赋值。
				zzTaskInfo = info;
				topActivityName = topComponent.getShortClassName();
			}
		}
		
		
		// A missing app task counts as zero running activities.
		int numActivities = zzTaskInfo == null ? 0 : zzTaskInfo.numRunning;
		
		 // For example, an app task with numRunning 1 whose top short class name is
		 // ".activity.OfficalActivityDetailActivity" starts RouterActivity, while numRunning 2
		 // starts nothing.
		 if (zzTaskInfo == null
				|| (numActivities == 1 && topActivityName
						.equals(".activity.OfficalActivityDetailActivity")) ) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName("com.ralneria.zz",
					RouterActivity.class.getName());
			intent.setComponent(cn);
			mContext.startActivity(intent);
			
		}
		// The result is false on every path.
		return false;
	}
}
