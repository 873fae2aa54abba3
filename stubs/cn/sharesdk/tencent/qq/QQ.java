// Stand-in for ShareSDK (cn.sharesdk.tencent.qq.QQ): the name of the QQ platform, which
// ShareSDK.getPlatform hands out as a cn.sharesdk.framework.Platform.
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
