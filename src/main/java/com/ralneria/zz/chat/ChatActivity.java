package com.ralneria.zz.chat;

import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * Chat screen host; started with the "extra_friend_string" extra (ZZUser.toString() of the other
 * user). Everything shown comes from ChatPage.
 */
public class ChatActivity extends BaseActivity {
	@Override
	public BasePage initPage() {
		return new ChatPage(this);
	}
}
