// Stand-in for ShareSDK (cn.sharesdk.wechat.moments.WechatMoments): the name of the WechatMoments platform, which
// ShareSDK.getPlatform hands out as a cn.sharesdk.framework.Platform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
