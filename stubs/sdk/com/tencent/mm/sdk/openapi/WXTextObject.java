// Stand-in for the legacy WeChat SDK's com.tencent.mm.sdk.openapi.WXTextObject (only the newer opensdk, with another API, is served).
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;

	@Override
	public String toString() {
		return "WXTextObject{text=" + text + "}";
	}
}
