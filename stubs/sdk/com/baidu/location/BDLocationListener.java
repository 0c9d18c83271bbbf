// Stand-in for Baidu location SDK's com.baidu.location.BDLocationListener (the Baidu SDK is not available here).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
