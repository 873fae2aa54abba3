/*
 * Checks a remote JSON endpoint for a newer build of the app and, when one exists, hands its
 * download to UpdateService. updateCheck fetches the JSON, compares its vcode with the installed
 * versionCode, and returns an UpdateInfo only when the remote code is larger. downLoadNewVersion
 * then passes that info's name and APK URL to the service as extras, keyed by the constants
 * declared here.
 */
package com.ralneria.zz.version;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpdateHelper {
	public static final String UPDATE_API = "http://updates.example/appversioncode.php";
	private static final String VERSION_DESCRIPTION = "description";
	public static final String VERSION_CODE = "vcode";
	public static final String VERSION_NAME = "vname";
	public static final String APK_URL = "apkurl";
	
	/**
	 * Blocks the calling thread for the whole HTTP request; null means either no newer version or
	 * a failed check.
	 */
	public static UpdateInfo updateCheck(Context context){
		try{
			// The endpoint goes through OkHttpStack.rewrite before the request is built.
			HttpGet get=new HttpGet(com.ralneria.zz.networks.OkHttpStack.rewrite(UPDATE_API));
			HttpResponse response=new DefaultHttpClient().execute(get);
			String updateInfoJSON=EntityUtils.toString(response.getEntity());
			
			JSONObject jObj=new JSONObject(updateInfoJSON);
        	// vcode is read as a string and parsed; a non-numeric value throws and the method
        	// returns null.
        	int vCurrentCode = Integer.valueOf(jObj.getString(VERSION_CODE));
        	String vName=jObj.getString(VERSION_NAME);
        	
        	PackageManager pm=context.getPackageManager();
			PackageInfo pInfo=pm.getPackageInfo(context.getPackageName(), 0);
			int vLocationCode=pInfo.versionCode;
			
			// With a remote code of 12 and an installed code of 10 an UpdateInfo is returned; with
			// an equal or lower remote code the method falls through to null.
			if(vCurrentCode>vLocationCode){
				String apkUrl=jObj.getString(APK_URL);
				String description=jObj.getString(VERSION_DESCRIPTION);
				
				return new UpdateInfo(vName, vCurrentCode, vLocationCode, apkUrl, description);
			}
			
		}catch(Exception ex){
			// Network, JSON, parse and package-lookup failures all end here, so callers cannot
			// tell them apart from "no update".
			ex.printStackTrace();
		}
		
		return null;
	}

	
	/*
	 * UpdateInfo 下载升级包的信息
	 * Context 当前上下文
	 */
	public static void downLoadNewVersion(UpdateInfo info, Context context){
		// These extra keys must match the ones UpdateService reads in onStartCommand.
		Intent intent=new Intent(context, UpdateService.class);
		intent.putExtra(UpdateHelper.VERSION_NAME, info.getVersionName());
		intent.putExtra(UpdateHelper.APK_URL, info.getApkUrl());
		context.startService(intent);
		
	}
	
}
