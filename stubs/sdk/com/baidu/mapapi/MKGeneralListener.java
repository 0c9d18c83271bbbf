// Stand-in for Baidu map SDK 2.x's com.baidu.mapapi.MKGeneralListener (the Baidu SDK is not available here).
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
