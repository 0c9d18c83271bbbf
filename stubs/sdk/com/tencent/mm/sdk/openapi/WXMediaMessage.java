// Stand-in for the legacy WeChat SDK's com.tencent.mm.sdk.openapi.WXMediaMessage (only the newer opensdk, with another API, is served).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** What a message carries: WXImageObject, WXWebpageObject or WXTextObject. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	@Override
	public String toString() {
		return "WXMediaMessage{title=" + title + ", description=" + description + ", thumbData="
				+ (thumbData == null ? 0 : thumbData.length) + " bytes, mediaObject=" + mediaObject + "}";
	}
}
