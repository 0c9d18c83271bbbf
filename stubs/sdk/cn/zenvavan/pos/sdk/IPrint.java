// Stand-in for the Weipos POS SDK's cn.zenvavan.pos.sdk.IPrint (the device SDK is not available here).
package cn.zenvavan.pos.sdk;

public interface IPrint {
	enum Gravity {
		LEFT, CENTER, RIGHT
	}
}
