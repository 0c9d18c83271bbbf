// Stand-in for the OnekeyShare library module's resource class cn.sharesdk.onekeyshare.R (the
// module is not available here). The values are those the app's own R.java has for the same names,
// so they resolve to the app's resources.
package cn.sharesdk.onekeyshare;

public final class R {

	public static final class drawable {
		public static final int logo_wechat = 0x7f020121;
		public static final int logo_wechatmoments = 0x7f020123;
	}

	public static final class string {
		public static final int cancel = 0x7f060030;
		public static final int finish = 0x7f060031;
		public static final int share = 0x7f060034;
	}
}
