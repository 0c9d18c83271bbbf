// Stand-in for the legacy WeChat SDK's com.tencent.mm.sdk.openapi.BaseReq (only the newer opensdk, with another API, is served).
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
