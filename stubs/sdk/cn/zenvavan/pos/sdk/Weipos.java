// Stand-in for the Weipos POS SDK's cn.zenvavan.pos.sdk.Weipos (the device SDK is not available here).
package cn.zenvavan.pos.sdk;

import android.content.Context;

public interface Weipos {

	interface OnInitListener {
		void onInitOk();

		void onError(String message);
	}

	void init(Context context, OnInitListener listener);

	void openDataChannel();

	Printer openPrinter();
}
