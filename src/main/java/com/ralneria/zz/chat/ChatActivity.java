package com.ralneria.zz.chat;

import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * Chat screen host; started with the "extra_friend_string" extra (ZZUser.toString() of the other
 * user). Everything shown comes from ChatPage.
 */
public class ChatActivity extends BaseFragmentActivity {
	@Override
	public BasePage initPage() {
		return new ChatPage(this);
	}
}
