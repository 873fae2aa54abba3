/*
 * Downloads an update APK in the background, shows its progress in notification id 0, and opens
 * the system installer once the file's signatures match the running app. onStartCommand reads the
 * version name and URL extras, sets up the shared fields and notification, and starts
 * UpdateRunnable on a new thread. That thread writes the file through downloadApk, checks it with
 * isSignedAsInstalled, and posts one result message to updateHandler, which updates the
 * notification and stops the service. apkName, apkUrl, downloadedFile and the notification objects
 * are shared between the main thread and the download thread.
 */
package com.ralneria.zz.version;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZConf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateService extends Service {
	private static final int DOWNLOAD_COMPLETE=1000;
	private static final int DOWNLOAD_FAIL=1001;
	
	private String apkName=null;
	private String apkUrl=null;
	private File downloadedFile=null;
	
	private Notification updateNotification=null;
	private NotificationManager updateNotificationManager=null;
	
	/**
	 * Bound to the main looper, so the result notification and the installer launch run on the
	 * main thread even though messages come from the download thread.
	 */
	private Handler updateHandler=new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			int resultCode=msg.what;
			
			if(resultCode==DOWNLOAD_COMPLETE){
				Uri uri=Uri.fromFile(downloadedFile);
				Intent installIntent=new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				// Tapping the completion notification also opens the installer for the downloaded
				// file.
				PendingIntent updatePendingIntent=PendingIntent.getActivity(UpdateService.this, 0, installIntent, 0);
				updateNotification.defaults=Notification.DEFAULT_SOUND;
				updateNotification.setLatestEventInfo(UpdateService.this, apkName, getString(R.string.download_complete_click_to_install), updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				
				try{
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//为了在service中也能启动新的activity
					startActivity(installIntent);
					
					// The notification is cancelled only if the installer launched; if
					// startActivity throws, it stays as the way to install.
					updateNotificationManager.cancel(0);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}else if(resultCode==DOWNLOAD_FAIL){
				// The failure notification has no content intent, so tapping it does nothing.
				updateNotification.setLatestEventInfo(UpdateService.this, apkName,
						getString(R.string.download_update_failed), null);
				updateNotificationManager.notify(0, updateNotification);
			}
			
			//结束当前service
			stopSelf();
		}
	};
	
	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flag, int startId){
		// Without mounted external storage nothing is downloaded, and the service is not stopped
		// here.
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return super.onStartCommand(intent, flag, startId);
		// A null intent carries no version or URL, so this start is stopped at once.
		if(intent==null){
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		
		// For example, a vname of "2.1" gives zhongzi2.1.apk under ZZConf.STORAGE_PATH_APK; a
		// missing extra gives zhongzinull.apk.
		apkName="zhongzi"+intent.getStringExtra(UpdateHelper.VERSION_NAME)+".apk";
		apkUrl=intent.getStringExtra(UpdateHelper.APK_URL);
		downloadedFile=new File(ZZConf.STORAGE_PATH_APK, apkName);
		
		updateNotification=new Notification();
		
		updateNotificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification.flags=Notification.FLAG_AUTO_CANCEL;
		updateNotification.icon=R.drawable.ic_noti_bar;
		updateNotification.tickerText=getString(R.string.start_download)+apkName;
		
		Intent updateIntent=new Intent();
		
		try{
			//获取入口activity
			final Context mContext=this.getBaseContext();
			// Until the download finishes, tapping the notification opens the app's launcher
			// activity.
			Intent intentMain= mContext.getPackageManager().getLaunchIntentForPackage("com.ralneria.zz");
			PendingIntent pendingintent=PendingIntent.getActivity(mContext, 0, intentMain, Intent.FLAG_ACTIVITY_NEW_TASK);
			
			updateNotification.setLatestEventInfo(this, apkName, "0%", pendingintent);
			
			updateNotificationManager.notify(0, updateNotification);
			
			// The download runs off the main thread; it keeps updating this same notification
			// object for progress.
			new Thread(new UpdateRunnable()).start();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		
		
		return super.onStartCommand(intent, flag, startId);
	}

	
	
	
	/**
	 * The message is obtained once, when the runnable is created, and each run sends it at most
	 * once.
	 */
	class UpdateRunnable implements Runnable{
		Message msg=updateHandler.obtainMessage();

		@Override
		public void run() {
			// The outcome starts as success and is changed to failure on a signature mismatch or
			// an exception.
			msg.what=DOWNLOAD_COMPLETE;
			try{
				if(!downloadedFile.exists())
					downloadedFile.createNewFile();
				
				long downloadSize=downloadApk(downloadedFile);
				
				// If zero bytes were read, no message is sent at all, so the handler neither
				// notifies nor calls stopSelf.
				if(downloadSize>0){//下载成功！！！
					if(!isSignedAsInstalled(downloadedFile))
						msg.what=DOWNLOAD_FAIL;
					updateHandler.sendMessage(msg);
				}
			}catch(Exception ex){
				msg.what=DOWNLOAD_FAIL;
				updateHandler.sendMessage(msg);
			}
		}
	}
	
	
	/**
	 * Returns true only when the archive parses, names this app's package, both sides have
	 * signatures, and the two signature sets are equal; any exception gives false.
	 */
	private boolean isSignedAsInstalled(File apk){
		try{
			PackageManager pm=getPackageManager();
			PackageInfo archiveInfo=pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if(archiveInfo==null || archiveInfo.signatures==null || archiveInfo.signatures.length==0
					|| !getPackageName().equals(archiveInfo.packageName))
				return false;
			PackageInfo installedInfo=pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if(installedInfo.signatures==null || installedInfo.signatures.length==0)
				return false;
			// Comparing as sets ignores the order of signatures and any duplicates.
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Streams the response into saveFile, overwriting it, and returns the byte count; a 404 or any
	 * I/O error is rethrown after cleanup.
	 */
	private long downloadApk(File saveFile) throws Exception{
		long downloadSize=0;
		int downloadPercent=0;
		URL url=null;
		InputStream iStream=null;
		FileOutputStream oStream=null;
		HttpURLConnection httpConnection=null;
		
		try{
			url=new URL(com.ralneria.zz.networks.OkHttpStack.rewrite(apkUrl));
			httpConnection=(HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			httpConnection.setConnectTimeout(30000);
			httpConnection.setReadTimeout(30000);
			
			// getContentLength returns -1 when the length is unknown. After 1024 bytes the percent
			// is then -102400, which never exceeds the previous value, so no progress is shown.
			final long fileSize=httpConnection.getContentLength();
			
			if(httpConnection.getResponseCode()==404)
				throw new Exception("file not found");
			
			iStream=httpConnection.getInputStream();
			oStream=new FileOutputStream(saveFile, false);
			
			byte buffer[]=new byte[1024];
			int readSize=0;
			int tempPercent=0;
			while((readSize=iStream.read(buffer))>0){
				oStream.write(buffer, 0, readSize);
				downloadSize+=readSize;
				
				tempPercent=downloadPercent;
				// With a fileSize of 200000, 2048 bytes gives 1 percent, which is above 0, so the
				// notification updates. Updates happen only when the whole percent rises, at most
				// about 100 times.
				downloadPercent=(int) (downloadSize * 100.0 / fileSize);//每隔一定的百分比更新一次通知进度,不用每次都更新
				if(downloadPercent>tempPercent){
					updateNotification.setLatestEventInfo(this,
							getString(R.string.downloading)+apkName, 
							downloadPercent+"%",
							null);
					updateNotificationManager.notify(0, updateNotification);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			// Rethrown so UpdateRunnable records a failure and sends DOWNLOAD_FAIL.
			throw ex;
		}finally{
			if(httpConnection!=null)
				httpConnection.disconnect();
			if(iStream!=null)
				iStream.close();
			if(oStream!=null)
				oStream.close();
		}
		
		return downloadSize;
	}
	
	
}
