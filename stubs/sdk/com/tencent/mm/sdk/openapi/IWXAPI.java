// Stand-in for the legacy WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (only the newer opensdk, with another API, is served).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}
