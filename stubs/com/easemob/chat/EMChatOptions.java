// Stand-in for the Easemob IM SDK's EMChatOptions: how new messages are announced and how voice
// messages are played.
package com.easemob.chat;

public class EMChatOptions {
	private boolean noticeBySound = true;
	private boolean noticedByVibrate = true;
	private boolean useSpeaker = true;

	public void setNoticeBySound(boolean noticeBySound) {
		this.noticeBySound = noticeBySound;
	}

	public boolean getNoticedBySound() {
		return noticeBySound;
	}

	public void setNoticedByVibrate(boolean noticedByVibrate) {
		this.noticedByVibrate = noticedByVibrate;
	}

	public boolean getNoticedByVibrate() {
		return noticedByVibrate;
	}

	public boolean getUseSpeaker() {
		return useSpeaker;
	}
}
