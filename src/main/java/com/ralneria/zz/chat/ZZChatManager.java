package com.ralneria.zz.chat;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.localstore.MsgSettingStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app's side of the IM: keeps the chat signed in as the current ZZ user, lists conversations
 * for the messages tab, drops the like/comment/follow notice texts once the notifications page has
 * shown them, and applies the message alert settings.
 */
public class ZZChatManager {
	/** Texts sent by ChatPage.sendCommentOrLikeText to tell a user of a comment, like or follow. */
	public static final String[] NOTICE_TEXTS = { "zz#msg#type#comment#", "zz#msg#type#like#", "zz#msg#type#care#" };

	private static ZZChatManager sInstance;

	/**
	 * Signs the chat in as the current user whenever that user changed (log in, switch of account),
	 * so every caller sees the signed-in user's conversations.
	 */
	public static synchronized ZZChatManager getInstance() {
		if (sInstance == null) {
			sInstance = new ZZChatManager();
		}
		ZZUser me = ZZUser.getMe();
		EMChatManager chat = EMChatManager.getInstance();
		if (me.isValid() && !me.getIMUser().equals(chat.getCurrentUser())) {
			chat.login(me.getIMUser(), me.getIMPwd(), null);
		}
		return sInstance;
	}

	public static boolean isNoticeText(EMMessage message) {
		if (message.getType() != EMMessage.Type.TXT) {
			return false;
		}
		String text = ((TextMessageBody) message.getBody()).getMessage();
		for (String notice : NOTICE_TEXTS) {
			if (notice.equals(text)) {
				return true;
			}
		}
		return false;
	}

	public EMConversation getConversation(String imUser) {
		return EMChatManager.getInstance().getConversation(imUser);
	}

	/** Conversations that hold messages, the most recent first. */
	public List<EMConversation> loadConversationsWithRecentChat() {
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			if (conversation.getMsgCount() > 0) {
				list.add(conversation);
			}
		}
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime();
				long tb = b.getLastMessage().getMsgTime();
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
		return list;
	}

	/** Reads the conversations from the store again and returns those with unread messages. */
	public List<EMConversation> loadConversationsUnRead() {
		EMChatManager.getInstance().loadAllConversations();
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : loadConversationsWithRecentChat()) {
			if (conversation.getUnreadMsgCount() > 0) {
				list.add(conversation);
			}
		}
		return list;
	}

	/** Removes the notice texts from every conversation: the notifications page shows them now. */
	public void clearAllNotificationWithConversations() {
		List<EMConversation> conversations = new ArrayList<EMConversation>(
				EMChatManager.getInstance().getAllConversations().values());
		for (EMConversation conversation : conversations) {
			for (EMMessage message : new ArrayList<EMMessage>(conversation.getAllMessages())) {
				if (isNoticeText(message)) {
					conversation.removeMessage(message.getMsgId());
				}
			}
		}
	}

	public void setNoticeBySound(boolean on) {
		MsgSettingStore.setHasSetChatmsgVoice(on);
		EMChatManager.getInstance().getChatOptions().setNoticeBySound(on);
	}

	public void setNoticedByVibrate(boolean on) {
		MsgSettingStore.setHasSetChatmsgVibrate(on);
		EMChatManager.getInstance().getChatOptions().setNoticedByVibrate(on);
	}

	/** Applies the stored sound setting (on unless the user turned it off). */
	public void setNoticeBySoundDefault() {
		EMChatManager.getInstance().getChatOptions().setNoticeBySound(MsgSettingStore.getHasSetChatmsgVoice());
	}

	public void setNoticedByVibrateDefault() {
		EMChatManager.getInstance().getChatOptions().setNoticedByVibrate(MsgSettingStore.getHasSetChatmsgVibrate());
	}
}
