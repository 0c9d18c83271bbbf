// Stand-in for ShareSDK 2.x's cn.sharesdk.sina.weibo.SinaWeibo (ShareSDK is not available here): only its platform name.
package cn.sharesdk.sina.weibo;

public final class SinaWeibo {
	public static final String NAME = "SinaWeibo";

	private SinaWeibo() {
	}
}
