// Stand-in for the legacy WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (only the newer opensdk, with another API, is served).
// The API it makes reports WeChat as installed and supported, logs each request it is sent and
// keeps it in SENT_REQUESTS (a test can read it).
package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	private static final String TAG = "WXAPI";

	/** Every request sent through any API made here, oldest first. */
	public static final List<BaseReq> SENT_REQUESTS = Collections.synchronizedList(new ArrayList<BaseReq>());

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.i(TAG, "registerApp " + id);
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return true;
			}

			// Accepts every request; the real API returns false when a request's arguments are
			// incomplete.
			@Override
			public boolean sendReq(BaseReq req) {
				Log.i(TAG, "sendReq " + req);
				SENT_REQUESTS.add(req);
				return true;
			}
		};
	}
}
