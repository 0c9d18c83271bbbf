// Stand-in for the Weipos POS SDK's cn.zenvavan.pos.sdk.impl.WeiposImpl (the device SDK is not available here).
// One instance; init answers onInitOk on the main thread; openPrinter gives the text-log Printer.
package cn.zenvavan.pos.sdk.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.zenvavan.pos.sdk.Printer;
import cn.zenvavan.pos.sdk.Weipos;

public class WeiposImpl implements Weipos {

	private static final WeiposImpl INSTANCE = new WeiposImpl();

	private Printer printer;

	private WeiposImpl() {
	}

	public static Weipos as() {
		return INSTANCE;
	}

	@Override
	public void init(Context context, final OnInitListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitOk();
			}
		});
	}

	@Override
	public void openDataChannel() {
	}

	@Override
	public synchronized Printer openPrinter() {
		if (printer == null) {
			printer = new Printer();
		}
		return printer;
	}
}
