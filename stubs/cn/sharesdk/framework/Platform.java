// Stand-in for ShareSDK (cn.sharesdk.framework.Platform): a third-party account platform without
// network. showUser signs the install in (the account asked for, or the install's own one) and
// answers the registered listener on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;
	static final int ACTION_FOLLOWING_USER = 6;

	private final String mName;
	private final PlatformDb mDb;
	private PlatformActionListener mListener;
	private boolean mSsoDisabled;

	public Platform(Context context, String name) {
		mName = name;
		mDb = new PlatformDb(context, name);
	}

	public String getName() {
		return mName;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public boolean isValid() {
		return mDb.getToken().length() > 0;
	}

	/** Without a client app here, both ways sign in the same. */
	public void SSOSetting(boolean disabled) {
		mSsoDisabled = disabled;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void removeAccount() {
		mDb.removeAccount();
	}

	public void removeAccount(boolean removeCookie) {
		mDb.removeAccount();
	}

	/** Signs in as account (null: the install's own account) and answers with its user info. */
	public void showUser(String account) {
		String uid = account != null ? account : mName.toLowerCase() + "_" + mDb.installUid();
		String name = account != null ? account : mName + "用户" + mDb.installUid().substring(0, 4);
		mDb.putAccount(uid, name, "m", "", UUID.randomUUID().toString().replace("-", ""), "");
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", uid);
		res.put("openid", uid);
		res.put("nickname", name);
		res.put("gender", "m");
		complete(ACTION_USER_INFOR, res);
	}

	public void followFriend(String account) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("name", account);
		complete(ACTION_FOLLOWING_USER, res);
	}

	void complete(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener listener = mListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Platform.this, action, res);
			}
		});
	}
}
