/*
 * Pairs a chat conversation with the user it belongs to, as a plain holder for one list row.
 */
package com.ralneria.zz.page.home.semsg;

import com.easemob.chat.EMConversation;
import com.ralneria.zz.entity.ZZUser;

public class UserConversation {
	private ZZUser mUser;
	private EMConversation mConversation;

	public ZZUser getUser() {
		return mUser;
	}

	public void setUser(ZZUser user) {
		this.mUser = user;
	}

	public EMConversation getConversation() {
		return mConversation;
	}

	public void setConversation(EMConversation conversation) {
		this.mConversation = conversation;
	}

}
