// Stand-in for the Easemob IM SDK's FileMessageBody: a message body backed by a file. Sender and
// receiver share this device, so the file is always local and there is nothing to download.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
	private final String localUrl;

	FileMessageBody(File file) {
		localUrl = file.getAbsolutePath();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	/** There is no file server, so a message has no remote copy. */
	public String getRemoteUrl() {
		return null;
	}

	/** Reports at once whether the local file is there. */
	public void setDownloadCallback(EMCallBack callback) {
		if (new File(localUrl).exists()) {
			callback.onSuccess();
		} else {
			callback.onError(EMChatManager.ERROR_FILE_NOT_FOUND, localUrl);
		}
	}

	@Override
	String content() {
		return localUrl;
	}
}
