// Stand-in for the legacy WeChat SDK's com.tencent.mm.sdk.openapi.WXWebpageObject (only the newer opensdk, with another API, is served).
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	@Override
	public String toString() {
		return "WXWebpageObject{webpageUrl=" + webpageUrl + "}";
	}
}
