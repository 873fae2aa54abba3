// Stand-in for ShareSDK (cn.sharesdk.wechat.friends.Wechat): the name of the Wechat platform, which
// ShareSDK.getPlatform hands out as a cn.sharesdk.framework.Platform.
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
