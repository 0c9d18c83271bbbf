/*
 * A static holder for screen density, scale factor and pixel size, with no logic.
 */
package com.dornelio.fasttao.utils.common;

public class Configs {

	/**屏幕密度*/
	public static float screenDensity;
	/**缩放因子*/
	public static float scale;
	/**屏幕宽*/
	public static int screenWidth;
	/**屏幕高*/
	public static int screenHeight;

	
}
