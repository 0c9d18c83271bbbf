// Stand-in for ShareSDK 2.x's cn.sharesdk.renren.Renren (ShareSDK is not available here): only its platform name.
package cn.sharesdk.renren;

public final class Renren {
	public static final String NAME = "Renren";

	private Renren() {
	}
}
