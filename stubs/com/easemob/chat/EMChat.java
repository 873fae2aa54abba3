// Stand-in for the Easemob IM SDK's EMChat: binds the chat stand-in to the app's context and holds
// new-message broadcasts back until the app says it is ready for them (setAppInited).
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat INSTANCE = new EMChat();
	private Context context;
	private boolean appInited;

	public static EMChat getInstance() {
		return INSTANCE;
	}

	/** A new application context (a new process, or a new test) starts from the store afresh. */
	public synchronized void init(Context context) {
		Context app = context.getApplicationContext();
		if (app != this.context) {
			this.context = app;
			appInited = false;
			EMChatManager.getInstance().reset(app);
		}
	}

	public void setAppInited() {
		appInited = true;
		EMChatManager.getInstance().sendPendingNotice();
	}

	boolean isAppInited() {
		return appInited;
	}

	Context getContext() {
		return context;
	}
}
