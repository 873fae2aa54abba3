// Stand-in for SMSSDK (cn.smssdk.OnSendMessageHandler): asked before a code is sent.
package cn.smssdk;

public interface OnSendMessageHandler {
	/** @return true to stop the code from being sent */
	boolean onSendMessage(String country, String phone);
}
