// Stand-in for the UMeng push SDK (com.umeng.message.PushAgent): no push server; enabling is
// remembered and tags are kept in memory by the TagManager.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.tag.TagManager;

public class PushAgent {
	private static PushAgent sInstance;
	private final Context mContext;
	private final TagManager mTagManager = new TagManager();
	private boolean mEnabled;

	private PushAgent(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent(context);
		}
		return sInstance;
	}

	public void enable() {
		mEnabled = true;
		UmengRegistrar.getRegistrationId(mContext);
	}

	/** Called at each app start; makes sure the install has its registration id. */
	public void onAppStart() {
		if (mEnabled) {
			UmengRegistrar.getRegistrationId(mContext);
		}
	}

	public TagManager getTagManager() {
		return mTagManager;
	}
}
