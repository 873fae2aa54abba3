// Stand-in for ShareSDK (cn.sharesdk.framework.PlatformDb): the signed-in account of one
// platform, kept in SharedPreferences. The install's own id on the platform survives
// removeAccount, so signing in again gives the same user id.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PlatformDb {
	private static final String KEY_INSTALL_UID = "install_uid";
	private final SharedPreferences mSp;

	PlatformDb(Context context, String platformName) {
		mSp = context.getApplicationContext().getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	/** The id this install has on the platform, made once. */
	String installUid() {
		String uid = mSp.getString(KEY_INSTALL_UID, null);
		if (uid == null) {
			uid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			mSp.edit().putString(KEY_INSTALL_UID, uid).apply();
		}
		return uid;
	}

	void putAccount(String userId, String userName, String gender, String icon, String token, String tokenSecret) {
		mSp.edit().putString("userId", userId).putString("userName", userName).putString("gender", gender)
				.putString("icon", icon).putString("token", token).putString("secret", tokenSecret).apply();
	}

	public String getUserId() {
		return mSp.getString("userId", "");
	}

	public String getUserName() {
		return mSp.getString("userName", "");
	}

	public String getUserGender() {
		return mSp.getString("gender", "");
	}

	public String getUserIcon() {
		return mSp.getString("icon", "");
	}

	public String getToken() {
		return mSp.getString("token", "");
	}

	public String getTokenSecret() {
		return mSp.getString("secret", "");
	}

	public void removeAccount() {
		String uid = installUid();
		mSp.edit().clear().putString(KEY_INSTALL_UID, uid).apply();
	}
}
