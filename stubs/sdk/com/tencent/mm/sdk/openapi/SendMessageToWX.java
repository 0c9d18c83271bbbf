// Stand-in for the legacy WeChat SDK's com.tencent.mm.sdk.openapi.SendMessageToWX (only the newer opensdk, with another API, is served).
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

	public static class Req extends BaseReq {
		/** 0: session (a friend), 1: timeline (Moments). */
		public int scene;
		public WXMediaMessage message;

		@Override
		public String toString() {
			return "SendMessageToWX.Req{scene=" + scene + ", transaction=" + transaction + ", message=" + message + "}";
		}
	}
}
