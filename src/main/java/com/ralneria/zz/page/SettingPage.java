/*
 * Builds the settings screen: it shows the user's avatar and account-type badge, the app version
 * and a storage size, and routes taps to account, message, agreement, about, help chat, cache
 * clearing, update checking and logout. Slow work such as cache clearing and the update check runs
 * on background threads. Those threads post result codes through sendMessageToPage, and
 * handleMessage reacts to each code. Logout also goes through a posted message, so its teardown
 * runs inside handleMessage. initOthers relies on the views looked up in initView, and it creates
 * mLoadingDialog, which onClick and handleMessage both use afterwards.
 */
package com.ralneria.zz.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.ZZConf;
import com.ralneria.zz.activity.AboutUsActivity;
import com.ralneria.zz.activity.AccountManageActivity;
import com.ralneria.zz.activity.ClauseActivity;
import com.ralneria.zz.activity.MsgSettingActivity;
import com.ralneria.zz.activity.ZZActivityManager;
import com.ralneria.zz.activity.login.LoginOptionActivity;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.chat.ChatActivity;
import com.ralneria.zz.db.ZZSQLiteOpenHelper;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.FileTool;
import com.ralneria.zz.util.HiThread;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.alarm.ZZAlarmManager;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.version.UpdateHelper;
import com.ralneria.zz.version.UpdateInfo;

import java.io.File;

public class SettingPage extends BasePage implements View.OnClickListener {

	private static final String TAG = SettingPage.class.getSimpleName();

	/**
	 * Result codes handled in handleMessage. MSG_CHECK_UPDATE_FAIL has no case of its own, so for
	 * it only the common dismiss at the top of handleMessage runs.
	 */
	private static final int MSG_NEWVERSION = 0;
	private static final int MSG_NONE_NEWVERSION = 1;
	private static final int MSG_CLEAR_LOCATION_SUCC = 2;
	private static final int MSG_LOGOUT_OK = 3;
	private static final int MSG_CHECK_UPDATE_FAIL = 4;

	/**
	 * Created in initOthers and shared by cache clearing, the update check and logout.
	 * handleMessage dismisses it on every message, so it must exist before any message arrives.
	 */
	private LoadingDialog mLoadingDialog;
	private View avatarView;
	private ImageView mAuthView;
	private TextView mVersionView, mClearView;
	/**
	 * Set by getSecretInfo and also saved in UserGuideStore. The help click reads the saved copy,
	 * not this field.
	 */
	private String oldSecretStr;

	public SettingPage(Context context) {
		super(context);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Every message dismisses the loading dialog first, whatever its code; the switch then
		// adds the handling for that code.
		mLoadingDialog.dismiss();
		switch (msg.what) {
		case MSG_NEWVERSION:
			// autoCheckUpdate posts this code only with a non-null UpdateInfo in msg.obj. Any
			// exception while building the dialog is printed and the page stays as it is.
			try {
				updateDialog((UpdateInfo) msg.obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MSG_NONE_NEWVERSION:
			Tool.showToast(getString(R.string.is_up_to_date));
			break;
		case MSG_CLEAR_LOCATION_SUCC:
			// Recomputes the shown size after the worker thread has cleared the database and
			// trimmed the image folder.
			calculateSize();
			Tool.showToast(getString(R.string.is_clear_succeed));
			mLoadingDialog.dismiss();
			break;
		case MSG_LOGOUT_OK:
			// 0.隐藏loading
			mLoadingDialog.dismiss();
			
			// 1.设置user数据为空
			ZZApplication.logout();
			// Releases the habit and check-in data held by the application object, along with the
			// user record cleared just above.
			getApplication().getMyHabitsDao().recycle();
			getApplication().getMyCheckInsDao().recycle();
			
			// 2.取消所有的alarm的设置
			ZZAlarmManager.cancelAllAlarms(getContext());
			
			// 3.取消新浪的绑定
			ShareSDK.initSDK(getContext());
			// initSDK is called before getPlatform. The Weibo account is removed only when the
			// platform exists and its authorization is still valid.
			Platform plat = ShareSDK.getPlatform(getContext(), SinaWeibo.NAME);
			if (plat != null) {
				if(plat.isValid()) {
					plat.removeAccount();
				}
			}
			
			// 4.关闭所有的add等activity
			ZZActivityManager.getInstance().finishAddActivity();
			
			// 5. 设置签到引导拉取新新浪授权、
			UserGuideStore.setHasCheckinShareWeibo(false);
			
			// 6.清数据库
			ZZSQLiteOpenHelper.getInstance().clearAllDbData(false);
			
			// 7.退出登陆
			UserAPI.logout(new RequestResultListener() {

				// Both callbacks are empty, so the server logout is fire-and-forget. The local
				// state was already cleared in the steps above, whether or not this request
				// succeeds.
				@Override
				public void requestSuccess(String resultString) {

				}

				@Override
				public void requestError(VolleyError er) {

				}
			}, "");

			// 8.跳转登陆页,并结束掉ME
			getContext().startActivity(new Intent(getContext(), LoginOptionActivity.class));
			// The login screen has already been started. Result code 5 is handed back to the
			// caller of the hosting activity before it finishes.
			getActivity().setResult(5);
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@Override
	public View createView() {
		return inflateView(R.layout.activity_setting, null);
	}

	@Override
	protected void initView() {
		super.initView();
		// A plain View, not an ImageView; initOthers has ImageLoader draw the avatar into it.
		avatarView = findViewById(R.id.setting_view_avatar);
		mAuthView = (ImageView) findViewById(R.id.setting_view_auth_avatar);
		mVersionView = (TextView) findViewById(R.id.setting_tv_version);
		mClearView = (TextView) findViewById(R.id.setting_tv_clear);
		findViewById(R.id.setting_ll_avatar).setOnClickListener(this);
		findViewById(R.id.setting_rl_version).setOnClickListener(this);
		findViewById(R.id.setting_tv_message).setOnClickListener(this);
		findViewById(R.id.setting_tv_problem).setOnClickListener(this);
		findViewById(R.id.setting_rl_clear).setOnClickListener(this);
		findViewById(R.id.setting_tv_us).setOnClickListener(this);
		findViewById(R.id.tv_secret).setOnClickListener(this);
		findViewById(R.id.setting_for_help).setOnClickListener(this);
		findViewById(R.id.logout_btn).setOnClickListener(this);
	}

	@Override
	protected void initOthers() {
		super.initOthers();
		// Loads the small avatar clipped to 48 by 48 dp, converted to pixels by Tool.dip2px.
		ImageLoader.loadImage(ZZUser.getMe().getAvatarSmall(), avatarView,
				new ImageUtil.ClipRect(Tool.dip2px(48.0F), Tool.dip2px(48.0F)), true);
		// Type 2 shows the badge. Any other type sets it INVISIBLE, which still reserves its space
		// in the layout.
		if (ZZUser.getMe().getType() == 2) {
			mAuthView.setVisibility(View.VISIBLE);
		} else {
			mAuthView.setVisibility(View.INVISIBLE);
		}

		mLoadingDialog = new LoadingDialog(getContext());
		// 获取packagemanager的实例
		PackageManager packageManager = getContext().getPackageManager();
		PackageInfo packInfo;
		try {
			// Flag 0 asks for basic package info. If the package lookup fails, the exception is
			// printed and the version text keeps its layout default.
			packInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
			String versionText = String.format(getString(R.string.version_current_fmt), packInfo.versionName);
			mVersionView.setText(versionText);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		calculateSize();

		// Starts an asynchronous request; the page does not wait for it.
		getSecretInfo();

	}

	private void getSecretInfo() {
		// Requests user info with a fixed numeric argument. On a response with mFlag set, the
		// payload's string form is stored and later used as the chat target for the help entry. On
		// error nothing changes, so an earlier stored value stays in use.
		UserAPI.getUserInfo(676501L, new RequestResultListener() {
			@Override
			public void requestSuccess(String resultString) {
				DataBean dataBean = UserAPI.parseUserInfo(resultString);
				if (dataBean.mFlag) {
					oldSecretStr = dataBean.mData.toString();
					UserGuideStore.setOldSecretInfo(oldSecretStr);
				}
			}

			@Override
			public void requestError(VolleyError er) {

			}
		}, TAG);
	}

	@SuppressLint("SdCardPath")
	protected void calculateSize() {
		try {
			// The private data path is a fixed /data/data prefix plus the package name.
			File localFile = new File("/data/data/" + getContext().getPackageName());
			File imageFile = new File(ZZConf.STORAGE_PATH_IMAGE);
			long localSize = FileTool.getFolderSize(localFile);
			long imageSize = FileTool.getFolderSize(imageFile);
			long fileSize = localSize + imageSize;
			mClearView.setText("缓存大小" + fileSize + "M");
		} catch (Exception r) {
			r.printStackTrace();
		}
	}

	@Override
	public BaseTemplate createTemplate() {
		return new TitleBannerTemplate(getContext(), getString(R.string.set));
	}

	@Override
	public void onClick(View v) {
		// Only the help branch uses this intent; the other branches build their own.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.setting_ll_avatar:// 头像
		{
			Intent startIntent = new Intent(getContext(), AccountManageActivity.class);
			startIntent.putExtra("from", 1);
			getContext().startActivity(startIntent);
			break;
		}
		case R.id.setting_for_help: 
			// This local hides the field. The stored value is read instead, so help works even
			// before this session's fetch returns. When nothing was ever stored, the tap does
			// nothing.
			String oldSecretStr = UserGuideStore.getOldSecretInfo();
			if (!TextUtils.isEmpty(oldSecretStr)) {
				intent.setClass(getActivity(), ChatActivity.class);
				intent.putExtra("extra_friend_string", oldSecretStr);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.setting_tv_message:// 推送
		{
			getContext().startActivity(new Intent(getContext(), MsgSettingActivity.class));
			break;
		}
		case R.id.setting_rl_clear:// 清除缓存
		{
			mLoadingDialog.show();
			// Runs on a plain thread. It clears the database data, passing true where logout
			// passes false, then trims the image folder only if that folder exists. Finally it
			// posts MSG_CLEAR_LOCATION_SUCC, so the view update happens in handleMessage.
			new Thread(new Runnable() {
				public void run() {
					// 清除数据库所有数据
					ZZSQLiteOpenHelper.getInstance().clearAllDbData(true);
					File imageFile = new File(ZZConf.STORAGE_PATH_IMAGE);
					if (imageFile.exists()) {
						FileTool.deleteEarliestFile(ZZConf.STORAGE_PATH_IMAGE, 1600);
					}
					sendMessageToPage(MSG_CLEAR_LOCATION_SUCC);
				}
			}).start();
			break;
		}
		case R.id.setting_rl_version:// 检查版本
			// Shown here and dismissed by whichever result message autoCheckUpdate posts.
			mLoadingDialog.show();
			autoCheckUpdate();
			break;
		case R.id.tv_secret:// 使用协议
		{
			Intent i = new Intent(getContext(), ClauseActivity.class);
			getContext().startActivity(i);
			break;
		}
		case R.id.setting_tv_us://关于我们
			getContext().startActivity(new Intent(getContext(), AboutUsActivity.class));
			break;
		case R.id.logout_btn: // 退出
		{
			mLoadingDialog.show();
			// Only the user record is cleared here. The rest of the teardown runs when
			// MSG_LOGOUT_OK reaches handleMessage.
			ZZUser.logout();
			sendMessageToPage(MSG_LOGOUT_OK);
			break;
		}
		}
	}

	private void autoCheckUpdate() {
		// Runs UpdateHelper.updateCheck off the UI thread, and a null result means no newer
		// version. Any exception posts MSG_CHECK_UPDATE_FAIL, so the loading dialog is still
		// dismissed.
		new HiThread() {
			@Override
			public void run() {
				try {
					UpdateInfo info = UpdateHelper.updateCheck(ZZApplication.getContext());
					if (info != null) {
						sendMessageToPage(MSG_NEWVERSION, info);
					} else {
						sendMessageToPage(MSG_NONE_NEWVERSION);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessageToPage(MSG_CHECK_UPDATE_FAIL);
				}

			}
		}.start();
	}

	private void updateDialog(final UpdateInfo info) {
		// The title comes from zz_new_feature_fmt with the version name, and the body from the
		// description. Only the right button gets a listener, and it starts the download through
		// UpdateHelper.
		TextViewDialog dialog = new TextViewDialog(getContext());
		String titleFmt = getString(R.string.zz_new_feature_fmt);
		dialog.setTitleText(String.format(titleFmt, info.getVersionName()));
		dialog.setContentText(info.getDescription());
		dialog.setRightBtnText(R.string.update_now);
		dialog.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
			@Override
			public void onClick() {
				UpdateHelper.downLoadNewVersion(info, ZZApplication.getContext());
			}
		});
		dialog.show();
	}

}
