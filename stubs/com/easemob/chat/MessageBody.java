// Stand-in for the Easemob IM SDK's MessageBody: the content of an EMMessage.
package com.easemob.chat;

public abstract class MessageBody {
	/** What the local store keeps for this body: the text, or the file path. */
	abstract String content();
}
