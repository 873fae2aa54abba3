// Stand-in for the Easemob IM SDK's ImageMessageBody: a picture message.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
	ImageMessageBody(File file) {
		super(file);
	}

	/** The thumbnail lives where the picture does. */
	public String getThumbnailUrl() {
		return getRemoteUrl();
	}

	/** Without a file server there is no access secret. */
	public String getSecret() {
		return null;
	}
}
