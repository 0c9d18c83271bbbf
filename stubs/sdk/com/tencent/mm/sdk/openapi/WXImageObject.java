// Stand-in for the legacy WeChat SDK's com.tencent.mm.sdk.openapi.WXImageObject (only the newer opensdk, with another API, is served).
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imageUrl;

	@Override
	public String toString() {
		return "WXImageObject{imageUrl=" + imageUrl + "}";
	}
}
