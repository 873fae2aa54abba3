// Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare.OnekeyShare): no share screen
// and no network; show() answers the callback on the main thread, onComplete with the shared
// fields for the chosen platform, onCancel when no platform was chosen.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * This stub's setters only store fields, which show() copies into the result.
 * disableSSOWhenAuthorize and setSilent change nothing here, whereas in ShareSDK they turn off
 * client sign-in and skip the edit page.
 */
public class OnekeyShare {
	private static final int ACTION_SHARE = 9;
	private final HashMap<String, Object> mParams = new HashMap<String, Object>();
	private PlatformActionListener mCallback;

	public void disableSSOWhenAuthorize() {
		mParams.put("disableSSO", true);
	}

	public void setTitle(String title) {
		mParams.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		mParams.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		mParams.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		mParams.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		mParams.put("url", url);
	}

	public void setSite(String site) {
		mParams.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		mParams.put("siteUrl", siteUrl);
	}

	public void setSilent(boolean silent) {
		mParams.put("silent", silent);
	}

	public void setPlatform(String platform) {
		mParams.put("platform", platform);
	}

	public void setCallback(PlatformActionListener callback) {
		mCallback = callback;
	}

	public void show(Context context) {
		final PlatformActionListener callback = mCallback;
		if (callback == null) {
			return;
		}
		String name = (String) mParams.get("platform");
		final Platform platform = name == null ? null : ShareSDK.getPlatform(context, name);
		final HashMap<String, Object> res = new HashMap<String, Object>(mParams);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (platform == null) {
					callback.onCancel(null, ACTION_SHARE);
				} else {
					callback.onComplete(platform, ACTION_SHARE, res);
				}
			}
		});
	}
}
