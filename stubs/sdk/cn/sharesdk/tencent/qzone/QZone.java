// Stand-in for ShareSDK 2.x's cn.sharesdk.tencent.qzone.QZone (ShareSDK is not available here): only its platform name.
package cn.sharesdk.tencent.qzone;

public final class QZone {
	public static final String NAME = "QZone";

	private QZone() {
	}
}
