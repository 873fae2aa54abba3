// Stand-in for the Easemob IM SDK's EMContactManager: the signed-in user's blacklist, kept in
// EMChatDB. Messages from a user on the receiver's blacklist are not delivered.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
	private static final EMContactManager INSTANCE = new EMContactManager();

	public static EMContactManager getInstance() {
		return INSTANCE;
	}

	/** A new list each call, so callers may change it. Empty while nobody is logged in. */
	public List<String> getBlackListUsernames() {
		String user = EMChatManager.getInstance().getCurrentUser();
		return user == null ? new ArrayList<String>() : EMChatManager.getInstance().db().getBlackList(user);
	}

	public void addUserToBlackList(String username) throws EaseMobException {
		EMChatManager.getInstance().db().addToBlackList(currentUser(), username);
	}

	public void deleteUserFromBlackList(String username) throws EaseMobException {
		EMChatManager.getInstance().db().deleteFromBlackList(currentUser(), username);
	}

	private String currentUser() throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException("not logged in to chat");
		}
		return user;
	}
}
