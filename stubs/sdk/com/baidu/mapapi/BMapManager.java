// Stand-in for Baidu map SDK 2.x's com.baidu.mapapi.BMapManager (the Baidu SDK is not available here).
// init always succeeds and never calls the listener.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}
}
